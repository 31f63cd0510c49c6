// Stand-in for Yixia VCamera's com.yixia.camera.util.Log (not served by any registry): logs through android.util.Log.
package com.yixia.camera.util;

public final class Log {

    private static final String TAG = "VCamera";

    private Log() {
    }

    public static void e(String msg) {
        // android.util.Log refuses a null message; an exception without one is logged as "null".
        android.util.Log.e(TAG, String.valueOf(msg));
    }
}
