package tv.tok.sysnotification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Notifications in the system status bar. Each type has one notification id, so a new
 * notification replaces the previous one of the same type.
 */
public class SystemNotification {

    public enum Type {
        MESSAGE,
        FRIEND_REQUEST
    }

    /** Created by DeviceInitializer. */
    public static final String CHANNEL_ID = "toktv_messages";

    /**
     * @param icon    small icon resource
     * @param sound   null for silence, "default" for the default notification sound, otherwise
     *                the name of a raw resource of the app (an extension is ignored, so
     *                "ping.caf" plays R.raw.ping); an unknown name plays the default sound
     * @param vibrate vibration pattern, null for none
     * @param intent  activity started by a tap, null for none
     */
    public static void show(Context context, Type type, int icon, String title, String text, String sound,
            long[] vibrate, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setSmallIcon(icon);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        builder.setAutoCancel(true);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        if (sound != null) {
            builder.setSound(resolveSound(context, sound));
        }
        if (vibrate != null) {
            builder.setVibrate(vibrate);
        }
        if (intent != null) {
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            builder.setContentIntent(PendingIntent.getActivity(context, type.ordinal(), intent, flags));
        }
        manager.notify(100 + type.ordinal(), builder.build());
    }

    private static Uri resolveSound(Context context, String sound) {
        if (!"default".equals(sound)) {
            String name = sound;
            int dot = name.lastIndexOf('.');
            if (dot > 0) {
                name = name.substring(0, dot);
            }
            int resId = context.getResources().getIdentifier(name, "raw", context.getPackageName());
            if (resId != 0) {
                return Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
            }
        }
        return android.provider.Settings.System.DEFAULT_NOTIFICATION_URI;
    }
}
