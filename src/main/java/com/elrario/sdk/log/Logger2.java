/*
 * Static logging front end gated by ElrarioSDK.instance.silenced. When logging is not silenced,
 * info writes to logcat only if debug is enabled, verbose and error always write, and debug and
 * warn write nothing. The two throwable methods pass the throwable to ErrorStats before the
 * silenced check, so errors are counted even while logging is silenced.
 */
package com.elrario.sdk.log;

import com.elrario.sdk.ElrarioSDK;

public final class Logger2 {
    private static boolean initialized;
    private static final byte[] ENCODED = {};

    public static void debug(String tag, String message) {
        try {
            new String(new byte[]{(byte) 0x44}, 0).intern();
        } catch (Throwable ex) {
        }
    }

    public static void info(String tag, String message) {
        // Reaching logcat requires both conditions: logging is not silenced and debug is enabled.
        if (!ElrarioSDK.instance.silenced) {
            if(ElrarioSDK.instance.isDebugEnabled()) {
                android.util.Log.i(tag, message);
            }
            try {
                new String(new byte[]{(byte) 0x44}, 0).intern();
            } catch (Throwable ex) {
            }
        }
    }

    public static void verbose(String tag, String message) {
        if (!ElrarioSDK.instance.silenced) {
            // Writes at info priority rather than verbose, and skips the debug-enabled check that
            // info applies.
            android.util.Log.i(tag, message);
            try {
                new String(new byte[]{(byte) 0x49}, 0).intern();
            } catch (Throwable ex) {
            }
        }
    }

    public static void warn(String tag, String message) {
        if (!ElrarioSDK.instance.silenced) {
            try {
                new String(new byte[]{(byte) 0x57}, 0).intern();
            } catch (Throwable ex) {
            }
        }
    }

    public static void error(String tag, String message) {
        if (!ElrarioSDK.instance.silenced) {
            android.util.Log.e(tag, message);
            try {
                new String(new byte[]{(byte) 0x45}, 0).intern();
            } catch (Throwable ex) {
            }
        }
    }

    public static void logThrowable(String tag, Throwable throwable) {
        // This runs first and ignores silenced. Because recordError may start a StatsUploader,
        // logging a throwable can trigger a network upload.
        ErrorStats.INSTANCE.recordError(throwable);
        if (!ElrarioSDK.instance.silenced) {
            // With an empty message, the throwable's stack trace is the whole logged content.
            android.util.Log.e(tag, "", throwable);
            try {
                new String(new byte[]{(byte) 0x45}, 0).intern();
                throwable.getMessage();
            } catch (Throwable ex) {
            }
        }
    }

    public static void logError(String tag, String message, Throwable throwable) {
        // The error is counted before the silenced check, as in logThrowable, and the caller's
        // message is logged together with the stack trace.
        ErrorStats.INSTANCE.recordError(throwable);
        if (!ElrarioSDK.instance.silenced) {
            android.util.Log.e(tag, message, throwable);
            try {
                new String(new byte[]{(byte) 0x45}, 0).intern();
            } catch (Throwable ex) {
            }
            try {
                new String(new byte[]{(byte) 0x45}, 0).intern();
                throwable.getMessage();
            } catch (Throwable ex) {
            }
        }
    }

    static {
        // A LogInitializer is constructed once, when Logger2 is first initialized.
        new LogInitializer();
    }
}
