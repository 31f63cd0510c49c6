/*
 * Short-lived service that registers itself with the TokTvClient singleton and stops itself once
 * start commands stop arriving. Every start command resets the stop timer, only the first one
 * registers (guarded by the started flag), and onDestroy unregisters.
 */
package tv.tok.ui.conference;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import tv.tok.xmpp.TokTvClient;

public class RingtoneService extends Service {

    /**
     * Main-looper handler shared by all instances, so stopSelf runs on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            stopSelf();
        }
    };

    private boolean started = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Reset so each new instance registers again on its first start command.
        started = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!started) {
            started = true;

            // Registered with the client until the service is destroyed.
            TokTvClient.getInstance().register(this);
        }

        // Stops itself 15 seconds after the last start command.
        handler.removeCallbacks(stopRunnable);
        handler.postDelayed(stopRunnable, 15000);

        // The service is not restarted after being killed by the system.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        started = false;
        TokTvClient.getInstance().unregister(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
