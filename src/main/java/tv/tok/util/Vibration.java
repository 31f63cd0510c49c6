package tv.tok.util;

import android.content.Context;
import android.os.Vibrator;

/**
 * The short vibration the SDK gives for incoming messages and notifications.
 */
public class Vibration {

    /**
     * Pattern: no delay, then 250 ms of vibration, no repeat.
     */
    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(new long[]{0, 250}, -1);
        }
    }
}
