/*
 * Handles the tracking broadcasts sent by PwTracker.dispatch: it rebuilds the screen view or event
 * from the intent's JSON extra, then posts it with PwSender on a new thread while holding a
 * partial wake lock. When sending fails, it asks PwTracker to dispatch the same trackable again
 * with a higher attempt number after the configured delay, until the configured maximum is
 * reached.
 */
package tv.tok.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.PowerManager;
import android.util.Log;

import org.json.JSONObject;

import tv.tok.AppGlobals;
import tv.tok.R;
import tv.tok.util.StringUtils2;

/**
 * Recibe las peticiones de tracking y las envía en segundo plano.
 */
public class PwReceiver extends BroadcastReceiver {
    public static final String ACTION_REQUEST = AppGlobals.fileDirName + ".ACTION_TOKTV_PW_REQUEST";

    @Override
    public void onReceive(final Context context, Intent intent) {
        String type = intent.getStringExtra("pw_type");
        String trackableAsString = intent.getStringExtra("pw_trackable");
        // Without a payload there is nothing to send; an unknown type or unparsable JSON is
        // likewise dropped after printing the stack trace.
        if (StringUtils2.isEmpty(trackableAsString)) {
            return;
        }

        final SecondaryTrackable trackable;
        try {
            JSONObject params = new JSONObject(trackableAsString);
            if ("screen_view".equals(type)) {
                trackable = new SecondaryScreenView().fromJson(params);
            } else if ("event".equals(type)) {
                trackable = new SecondaryEvent().fromJson(params);
            } else {
                throw new Exception("invalid type " + type);
            }
        } catch (Exception err) {
            err.printStackTrace();
            return;
        }

        Resources res = context.getResources();
        final String endpointUrl = res.getString(R.string.toktv_pw_endpointUrl);
        final int maxRetries = res.getInteger(R.integer.toktv_pw_maxRetryOnFailureAttempts);
        final long retryDelay = res.getInteger(R.integer.toktv_pw_retryOnFailureDelay);
        // A first dispatch carries 1. With a maximum of 3, failures on attempts 1 and 2 schedule a
        // retry and a failure on attempt 3 does not.
        final int attemptNumber = intent.getIntExtra("pw_attempt_number", 1);
        // The network call runs on its own thread because onReceive runs on the main thread.
        new Thread() {
            @Override
            public void run() {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "pw");
                // Keeps the CPU running during the request; released in finally after both success
                // and failure.
                wl.acquire();
                try {
                    PwSender.send(trackable, endpointUrl);
                } catch (Throwable err) {
                    Log.w(AppGlobals.logTag + ".PWReceiver", "error", err);
                    if (attemptNumber < maxRetries) {
                        PwTracker.getInstance().dispatch(trackable, attemptNumber + 1, retryDelay);
                    }
                } finally {
                    wl.release();
                }
            }
        }.start();
    }
}
