/*
 * Refreshes the SDK's shared WifiState with battery and Wi-Fi readings each time collect runs, and
 * returns that same object. Battery data comes from the last sticky broadcast, read through
 * registerReceiver with a null receiver. Signal, SSID, BSSID and connection flags come from the
 * Wi-Fi and connectivity managers. A failure in the Wi-Fi part is logged and keeps any field not
 * yet set at its earlier value. Every field is then logged at debug level under one tag.
 */
package com.elrario.sdk.network.signal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.elrario.sdk.ElrarioSDK;
import com.elrario.sdk.network.WifiState;
import com.elrario.sdk.log.Logger2;

public final class SignalInfoCollector
{
	/**
	 * Only read here; it serves as a base for decode keys, e.g. keyBase - 4 is 108.
	 */
	private static int keyBase = 112;
	private static final byte[] encodedStrings = {};
	private Context context = null;
	
	public SignalInfoCollector(Context context)
	{
		this.context = context;
	}
	
	@SuppressLint("DefaultLocale")
	public final WifiState collect()
	{
		WifiState state = ElrarioSDK.instance.getWifiState();
		Intent batteryIntent = this.context.registerReceiver(null,
				new IntentFilter(decode(encodedStrings[181], encodedStrings[52], -encodedStrings[164])));
		int chargeState = batteryIntent.getIntExtra(decode(94, encodedStrings[130] + 1, encodedStrings[33]), -1);
		// Status 1 or 2 counts as charging; a missing extra gives -1 and reads as not charging.
		state.charging = chargeState == 1 || chargeState == 2;
		// key is 111, and 111 & 0xba is 42, so the length key here is 42.
		int key = keyBase - 1;
		int level = batteryIntent.getIntExtra(decode(key, key & 0xba, encodedStrings[68]), -1);
		int scale = batteryIntent.getIntExtra(decode(encodedStrings[18], 42, encodedStrings[98]), -1);
		// Example: level 37 and scale 50 give 74.0; a missing level or a scale of 0 gives 0
		// instead of dividing by zero.
		if (level >= 0 && scale > 0)
		{
			state.batteryLevel = (float)level / scale * 100.0F;
		} else
		{
			state.batteryLevel = 0.0F;
		}

		try
		{
			WifiManager wifiManager = (WifiManager)this.context
					.getSystemService(decode(keyBase - 4, 43, encodedStrings[6]));
			WifiInfo connectionInfo = wifiManager.getConnectionInfo();
			ConnectivityManager connectivityManager = (ConnectivityManager)this.context
					.getSystemService(decode(encodedStrings[141] - 1, -encodedStrings[131], -encodedStrings[72]));
			NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			int rssi = ((WifiManager)this.context
					.getSystemService(decode(keyBase - 4, 43, encodedStrings[6])))
					.getConnectionInfo().getRssi();
			// Map RSSI from the -100..-55 dBm range onto 0..100.
			if (rssi <= -100)
			{
				rssi = 0;
			} else if (rssi >= -55)
			{
				rssi = 100;
			} else
			{
				// Linear between the bounds: -70 dBm gives 30 * 100 / 45 = 66.67, truncated to 66.
				rssi = (int)((float)(rssi - -100) * 100 / 45);
			}
			
			state.signalStrength = rssi;
			state.wifiConnected = wifiNetwork.isConnected();
			// Emptied when disconnected so an earlier network's names do not stay in the shared
			// state.
			if (state.wifiConnected)
			{
				state.setBssid(connectionInfo.getBSSID());
				state.setSsid(connectionInfo.getSSID());
			} else
			{
				state.setBssid("");
				state.setSsid("");
			}
			
			NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
			// With no active network the info is null, which counts as not connected.
			state.networkConnected = activeNetwork != null && activeNetwork.isConnected();
		} catch (Exception e)
		{
			String tag = decode(keyBase + 3, encodedStrings[80] + 1, -encodedStrings[65]);
			byte messageKey = encodedStrings[6];
			Logger2.info(tag, decode(132, messageKey, messageKey | 0x31));
			Logger2.logThrowable(decode(keyBase + 3, encodedStrings[80] + 1, -encodedStrings[65]), e);
		}
		
		// Reads back the state as it stands after any failure, so the logged values may be older
		// ones.
		Logger2.debug(decode(keyBase + 3, encodedStrings[80] + 1, -encodedStrings[65]),
				new StringBuilder(decode(100, encodedStrings[130] - 1, encodedStrings[130])).append(state.charging)
						.toString());
		Logger2.debug(decode(keyBase + 3, encodedStrings[80] + 1, -encodedStrings[65]), (new StringBuilder(
				decode(30, -encodedStrings[119], 21))).append(state.batteryLevel).toString());
		Logger2.debug(decode(keyBase + 3, encodedStrings[80] + 1, -encodedStrings[65]),
				(new StringBuilder(decode(43, 42, 42))).append(state.getBssid())
						.toString());
		Logger2.debug(decode(keyBase + 3, encodedStrings[80] + 1, -encodedStrings[65]),
				(new StringBuilder(decode(encodedStrings[6], encodedStrings[6] | 0x1f, 52))).append(state.wifiConnected)
						.toString());
		Logger2.debug(decode(keyBase + 3, encodedStrings[80] + 1, -encodedStrings[65]),
				(new StringBuilder(decode(encodedStrings[10], -encodedStrings[131], -encodedStrings[131] | 8)))
						.append(state.signalStrength).toString());
		return state;
	}
	
	// Decodes an obfuscated string from the encoded table.
	private static String decode(int indexKey, int lengthKey, int valueKey)
	{
		// Length is 47 - lengthKey, so decode(43, 42, 42) gives 5 bytes; the first byte is 119 -
		// valueKey.
		int length = 47 - lengthKey;
		byte[] table = encodedStrings;
		int value = 119 - valueKey;
		byte[] chars = new byte[length];
		int index = indexKey + 4;
		int position = 0;
		while (true)
		{
			int next = position + 1;
			chars[position] = (byte)value;
			if (next == length)
			{
				return new String(chars, 0).intern();
			}
			// Each later byte subtracts the current table byte, read from indexKey + 4 onward.
			int step = -table[index];
			index++;
			value += step;
			position = next;
		}
	}
}
