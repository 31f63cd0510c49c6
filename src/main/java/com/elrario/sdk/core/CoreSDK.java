/*
 * Wraps a native library: one shared instance, created when the class initializes, loads the
 * library under a name rebuilt from the byte table, and the three native methods then run in that
 * library.
 */
package com.elrario.sdk.core;

public class CoreSDK {
	private static final byte[] ENCODED = {};

	private CoreSDK() {
		try {
			final int unique = -ENCODED[12];
			final String name = decodeString(unique, unique - 1, ENCODED[12]);
			System.loadLibrary(name.intern());
		} catch (Throwable e) {
			// Any failure, including an Error such as UnsatisfiedLinkError, is rethrown as an
			// IllegalStateException that keeps the cause, so creating the static instance fails.
			throw new IllegalStateException(decodeString(ENCODED[12] + 1, -ENCODED[12], ENCODED[17]).intern(), e);
		}
	}

	// Rebuilds an obfuscated string from the ENCODED table.
	private static String decodeString(int type, int increment, int newInc) {
		// The output length is 30 - type*23, and the first byte is 99 - increment*14. Each later
		// byte is the previous byte minus the next table entry, and reading starts at index 5 +
		// newInc.
		byte[] buffer = new byte[30 - type * 23];
		int i = buffer.length;
		int c = 4 + newInc;
		int b = 99 - increment * 14;
		int start = 0;
		while (true) {
			buffer[start] = (byte) b;
			start++;
			if (start == i) {
				return new String(buffer, 0);
			}
			c++;
			b -= ENCODED[c];
		}
	}

	public static CoreSDK instance = new CoreSDK();

	public native double audioConvert(byte[][] buffer, int volume, int numsamples, double[] samples);

	public native byte[] getLiveFP(double[] samples);

	public native byte[] getRecFP(double[] samples);
}
