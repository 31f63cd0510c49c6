package tv.tok.notification;

import android.content.Context;

import tv.tok.ActivityTracker;
import tv.tok.R;
import tv.tok.sysnotification.SystemNotification;
import tv.tok.user.User;
import tv.tok.util.StringUtils2;
import tv.tok.util.Vibration;

/**
 * Tells the user that someone added them as a friend. Like new chat messages: a system
 * notification when no activity is in front, otherwise just a vibration.
 */
public class ChatNotifier {

    public static void showNotification(Context context, User user) {
        if (ActivityTracker.getInstance().getCurrentActivity() == null) {
            String name = user.getDisplayNameLong();
            if (StringUtils2.isEmpty(name)) {
                name = user.getUsername();
            }
            SystemNotification.show(context, SystemNotification.Type.FRIEND_REQUEST,
                    context.getApplicationInfo().icon, context.getString(context.getApplicationInfo().labelRes),
                    context.getString(R.string.toktv_notification_friend_request, name), "default", new long[]{0, 250},
                    ActivityTracker.getInstance().getNotificationIntent());
        } else {
            Vibration.vibrate(context);
        }
    }
}
