/*
 * Reports whether the device has an active network that is connected. It builds a 12-byte service
 * name, fetches that system service as a ConnectivityManager and checks its active NetworkInfo.
 */
package com.elrario.sdk.discovery;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkChecker {

	private static final byte[] ENCODED = {};
	
	public static boolean isNetworkAvailable(Context context) {
		byte[] data = ENCODED;
		byte[] nameBytes = new byte[12];
		int position = 0;
		int current = 99;
		int dataIndex = 4;
		// Builds the system service name from the encoded byte table.
		while (true) {
			// Each byte is written before the check, so the name is complete once position 11 is
			// filled. Each later byte adds the next table entry plus 2, reading entries from index
			// 4 onward.
			nameBytes[position] = (byte) current;
			if (position == 11) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(new String(nameBytes, 0).intern());
				NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
				// A null NetworkInfo means there is no active network, and that yields false.
				return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
			}
			position++;
			current = current + data[dataIndex] + 2;
			dataIndex++;
		}
	}
        
}
