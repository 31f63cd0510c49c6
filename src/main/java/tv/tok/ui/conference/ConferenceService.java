/*
 * Runs as a foreground service during a conference, showing an ongoing in-call notification. The
 * notification is built and startForeground is called only on the first start command, guarded by
 * the started flag; later commands just return. Tapping the notification opens the intent that
 * ActivityTracker reports as current when the service starts.
 */
package tv.tok.ui.conference;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import tv.tok.ActivityTracker;
import tv.tok.R;

public class ConferenceService extends Service {

    private boolean started;

    @Override
    public void onCreate() {
        super.onCreate();
        started = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!started) {
            // Build the in-call notification once and go to the foreground.
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(ConferenceService.this);
            builder.setSmallIcon(R.drawable.toktv_ic_notification);
            try {
                final PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                // An icon resource id of 0 means the app has no icon, so the large icon is
                // skipped; a failed lookup or decode is logged and the notification is built
                // without it.
                if (pInfo.applicationInfo.icon != 0) {
                    final Bitmap icon = BitmapFactory.decodeResource(getResources(), pInfo.applicationInfo.icon);
                    if (icon != null) {
                        builder.setLargeIcon(icon);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Ignore
            }

            builder.setTicker(getString(R.string.toktv_notification_incall_ticker));
            builder.setContentTitle(getString(R.string.notification_incall_title));
            builder.setContentText(getString(R.string.toktv_notification_incall_text));

            final Intent tapIntent = ActivityTracker.getInstance().getCurrentIntent();
            if (tapIntent != null) {
                // FLAG_CANCEL_CURRENT cancels any existing pending intent with request code 0 and
                // builds a new one from the intent captured now.
                builder.setContentIntent(PendingIntent.getActivity(ConferenceService.this, 0,
                        tapIntent, PendingIntent.FLAG_CANCEL_CURRENT));
            }

            // Notification id 1; the same id is what a later notify or stopForeground would
            // target.
            startForeground(1, builder.build());
            started = true;
        }

        // If the system kills the service, it is not restarted.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
