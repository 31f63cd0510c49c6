package tv.tok.device;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import tv.tok.R;
import tv.tok.sysnotification.SystemNotification;

/**
 * Prepares the device for the SDK at application start: the notification channel of the SDK
 * notifications, which Android 8 and newer require before anything is posted to it.
 */
public class DeviceInitializer {

    /**
     * Creating a channel that exists again only updates its name, so this can run at every start.
     */
    public static void initialize(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(new NotificationChannel(SystemNotification.CHANNEL_ID,
                        context.getString(R.string.toktv_notification_channel_messages), NotificationManager.IMPORTANCE_HIGH));
            }
        }
    }
}
