/*
 * Sends each discovery event two ways: as a broadcast Intent limited to the app's own package, and
 * as a direct call on the registered DiscoveryCallback. The shared instance holds the callback and
 * the Context, which setCallback and setContext supply. Without a Context, broadcasts are skipped
 * and a log line is written instead. On the receiving side, isOwnBroadcast checks a package-name
 * hash stored in the Intent. dispatchBroadcast then maps the status extra back to the matching
 * DiscoveryReceiver method. The action, extra keys, status values and log texts all come from
 * decode.
 */
package com.elrario.sdk.discovery;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elrario.sdk.DiscoveryCallback;
import com.elrario.sdk.DiscoveryReceiver;
import com.elrario.sdk.FailureType;
import com.elrario.sdk.SessionType;
import com.elrario.sdk.log.Logger2;

//
// This class is a singleton, used through INSTANCE.
//

public final class SessionNotifier {

	/**
	 * Masked with 0xae to give the length argument for the session-ended status. The same
	 * expression is used when sending and when dispatching, so both sides decode the same string.
	 */
	private static int keyMask = 115;
	private static final byte[] ENCODED = {};
	
	public static final SessionNotifier INSTANCE = new SessionNotifier();

	private DiscoveryCallback callback = null;
	private Context context = null;
	
	private SessionNotifier() {
		// default constructors are not foreseen
	}
	
	public void setCallback(DiscoveryCallback callback) {
		this.callback = callback;
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * Logs only for a non-null session type, and sendBroadcast also drops null types. The callback
	 * runs only for FORCED, FOREGROUND or GENERIC sessions. Any Throwable it throws is caught and
	 * logged, so the caller carries on.
	 */
	public void notifyReady(SessionType sessionType) {
		if (sessionType != null) {
			Logger2.info(decode(ENCODED[9], -ENCODED[33], ENCODED[115] - 1), decode(ENCODED[12], ENCODED[91], ENCODED[91] | 0x85));
		}
		// This status must equal the value dispatchBroadcast compares before calling onReady.
		sendBroadcast(sessionType, decode(ENCODED[65], -ENCODED[56], -ENCODED[56] | 0xe4), "");
		boolean consistent = (callback != null && (sessionType == SessionType.FORCED || sessionType == SessionType.FOREGROUND || sessionType == SessionType.GENERIC));
		if (consistent) {
			try {
				callback.onReady();
			} catch (Throwable th) {
				Log.e(decode(ENCODED[5], ENCODED[76], 106), decode(ENCODED[65], -ENCODED[56], 126), th);
			}
		}
	}
	
	/**
	 * Follows the notifyReady pattern. Its status is the one dispatchBroadcast maps to
	 * onSessionStarted.
	 */
	public void notifySessionStarted(SessionType sessionType) {
		if (sessionType != null) {
			Logger2.info(decode(ENCODED[9], -ENCODED[33], ENCODED[115] - 1), decode(ENCODED[12], ENCODED[129], 90));
		}
		sendBroadcast(sessionType, decode(ENCODED[6], ENCODED[179], 205), "");
		boolean consistent = (callback != null && (sessionType == SessionType.FORCED || sessionType == SessionType.FOREGROUND || sessionType == SessionType.GENERIC));
		if (consistent) {
			try {
				callback.onSessionStarted(sessionType);
			} catch (Throwable th) {
				Log.e(decode(ENCODED[5], ENCODED[76], 106), decode(ENCODED[65], ENCODED[127], ENCODED[9]), th);
			}
		}
	}
	
	public void notifyMatch(SessionType sessionType, String matchId) {
		if (sessionType != null) {
			Logger2.info(decode(ENCODED[9], -ENCODED[33], ENCODED[115] - 1), decode(ENCODED[12], ENCODED[40], 289) + matchId.toString());
		}
		// The match id travels in the parameter extra.
		sendBroadcast(sessionType, decode(ENCODED[6], ENCODED[179], 133), matchId);
		boolean consistent = (callback != null && (sessionType == SessionType.FORCED || sessionType == SessionType.FOREGROUND || sessionType == SessionType.GENERIC));
		if (consistent) {
			try {
				callback.onMatch(sessionType, matchId);
			} catch (Throwable th) {
				Log.e(decode(ENCODED[5], ENCODED[76], 106), decode(ENCODED[65], -ENCODED[56], ENCODED[12]), th);
			}
		}
	}
	
	public void notifySessionEnded(SessionType sessionType) {
		if (sessionType != null) {
			Logger2.info(decode(ENCODED[9], -ENCODED[33], ENCODED[115] - 1), decode(ENCODED[12], -ENCODED[56], 326));
		}
		// The status argument here must match the session-ended check in dispatchBroadcast.
		sendBroadcast(sessionType, decode(ENCODED[6], keyMask & 0xae, 138), "");
		boolean consistent = (callback != null && (sessionType == SessionType.FORCED || sessionType == SessionType.FOREGROUND || sessionType == SessionType.GENERIC));
		if (consistent) {
			try {
				callback.onSessionEnded(sessionType);
			} catch (Throwable th) {
				Log.e(decode(ENCODED[5], ENCODED[76], 106), decode(ENCODED[65], ENCODED[6], ENCODED[145] - 1), th);
			}
		}
	}
	
	public void notifyFailure(SessionType sessionType, FailureType failureType) {
		if (sessionType != null) {
			Logger2.info(decode(ENCODED[9], -ENCODED[33], ENCODED[115] - 1), decode(ENCODED[12], -ENCODED[50], 306) + failureType.name());
		}
		// The enum name is sent as the parameter, and dispatchBroadcast rebuilds it with
		// FailureType.valueOf.
		sendBroadcast(sessionType, decode(ENCODED[6], ENCODED[6] | 0x12, 256), failureType.name());
		boolean consistent = (callback != null && (sessionType == SessionType.FORCED || sessionType == SessionType.FOREGROUND || sessionType == SessionType.GENERIC));
		if (consistent) {
			try {
				callback.onFailure(sessionType, failureType);
			} catch (Throwable th) {
				Log.e(decode(ENCODED[5], ENCODED[76], 106), decode(ENCODED[65], ENCODED[129], 227), th);
			}
		}
	}
	
	private void sendBroadcast(SessionType sessionType, String status, String param) {
		if (sessionType == null) {
			return;
		}
		if (context == null) {
			Logger2.info(decode(ENCODED[9], -ENCODED[33], ENCODED[115] - 1), decode(ENCODED[9], ENCODED[255], 270));
			return;
		}
		Intent intent = buildIntent(sessionType, status);
		intent.putExtra(decode(ENCODED[5], ENCODED[49] - 1, ENCODED[38]), param);
		// Limits delivery to receivers in the sending app's package.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	private Intent buildIntent(SessionType sessionType, String status) {
		Intent intent = new Intent(decode(ENCODED[179], ENCODED[9], ENCODED[9] | 0xc6));
		// Stores the package-name hash so that isOwnBroadcast can match it later. The session type
		// is sent by its enum name.
		intent.putExtra(decode(ENCODED[9], ENCODED[12], 146), getPackageHash(context));
		intent.putExtra(decode(ENCODED[9], ENCODED[12], ENCODED[16]), sessionType.name());
		intent.putExtra(decode(ENCODED[65], -ENCODED[256], 274), status);
		return intent;
	}
	
	public static boolean isOwnBroadcast(Context context, Intent intent) {
		// An Intent without the hash extra reads as 0 here.
		return (getPackageHash(context) == intent.getIntExtra(decode(ENCODED[9], ENCODED[12], 146), 0));
	}
	
	/**
	 * Returns -1 for a null Context or when getPackageName throws.
	 */
	private static int getPackageHash(Context context) {
		if (context == null) {
			return -1;
		}
		try {
			return context.getPackageName().hashCode();
		} catch (Exception ex) {
			Logger2.logThrowable(decode(ENCODED[9], -ENCODED[33], ENCODED[115] - 1), ex);
			return -1;
		}
	}
	
	/**
	 * An unrecognised or null status falls through every branch and does nothing. The parameter
	 * extra is read into both failureType and matchId because senders put either value under the
	 * same key.
	 */
	public static void dispatchBroadcast(Intent intent, DiscoveryReceiver discoveryReceiver) {
		String sessionTypeString = intent.getStringExtra(decode(ENCODED[9], ENCODED[12], ENCODED[16]));
		String status = intent.getStringExtra(decode(ENCODED[65], -ENCODED[256], 274));
		String failureType = intent.getStringExtra(decode(ENCODED[5], ENCODED[49] - 1, ENCODED[38]));
		String matchId = intent.getStringExtra(decode(ENCODED[5], ENCODED[49] - 1, ENCODED[38]));
		// valueOf throws when the extra is absent or is not a SessionType constant name, so the
		// Intent must carry the extras set by buildIntent.
		SessionType sessionType = SessionType.valueOf(sessionTypeString);
		if (decode(ENCODED[6], ENCODED[179], 205).equals(status)) {
			if (discoveryReceiver != null) {
				discoveryReceiver.onSessionStarted(sessionType);
			}
		} else if (decode(ENCODED[6], ENCODED[179], 133).equals(status)) {
			if (discoveryReceiver != null) {
				discoveryReceiver.onMatch(sessionType, matchId);
			}
		} else if (decode(ENCODED[6], keyMask & 0xae, 138).equals(status)) {
			if (discoveryReceiver != null) {
				discoveryReceiver.onSessionEnded(sessionType);
			}
		} else if (decode(ENCODED[6], ENCODED[6] | 0x12, 256).equals(status)) {
			if (discoveryReceiver != null) {
				discoveryReceiver.onFailure(sessionType, FailureType.valueOf(failureType));
			}
		} else if (decode(ENCODED[65], -ENCODED[56], -ENCODED[56] | 0xe4).equals(status)) {
			if (discoveryReceiver != null) {
				discoveryReceiver.onReady();
			}
		}
	}
    
	// Builds a string from the encoded byte table.
	private static String decode(int start, int lengthOffset, int indexOffset) {
		// The result has 40 - lengthOffset bytes. The first byte is start + 67, and each later
		// byte subtracts the next table entry and 2, reading from index 330 - indexOffset. For
		// example, lengthOffset 30 and indexOffset 300 give 10 bytes that use entries 30 through
		// 38.
		int length = 40 - lengthOffset;
		byte[] data = ENCODED;
		byte[] result = new byte[length];
		int dataIndex = 330 - indexOffset;
		int current = start + 67;
		int position = 0;
		while (true) {
			int next = position + 1;
			result[position] = (byte) current;
			if (next == length) {
				// The String(byte[], int) constructor with a high byte of 0 maps each byte to a
				// char in the range 0 to 255.
				return new String(result, 0).intern();
			}
			byte step = data[dataIndex];
			dataIndex++;
			current = current - step - 2;
			position = next;
		}
	}
    
}
