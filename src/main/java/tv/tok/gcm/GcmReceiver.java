package tv.tok.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.PowerManager;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import tv.tok.AppGlobals;
import tv.tok.R;
import tv.tok.analytics.AnalyticsTracker;
import tv.tok.util.StringUtils2;

/**
 * Receives the hits of AnalyticsTracker and posts them in the background, retrying failures.
 */
public class GcmReceiver extends BroadcastReceiver {
    public static final String ACTION = AppGlobals.fileDirName + ".ACTION_TOKTV_GA_REQUEST";

    private static final String TAG = AppGlobals.logTag + ".GcmReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        final String payload = intent.getStringExtra("ga_payload");
        // A missing or empty hit is dropped and is not retried.
        if (StringUtils2.isEmpty(payload)) {
            return;
        }

        Resources res = context.getResources();
        final String endpointUrl = res.getString(R.string.toktv_ga_endpointUrl);
        final int maxRetries = res.getInteger(R.integer.toktv_ga_maxRetryOnFailureAttempts);
        final long retryDelay = res.getInteger(R.integer.toktv_ga_retryOnFailureDelay);
        final int attemptNumber = intent.getIntExtra("ga_attempt_number", 1);
        // onReceive runs on the main thread, the post has a thread of its own
        new Thread() {
            @Override
            public void run() {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ga");
                wl.acquire();
                try {
                    post(endpointUrl, payload);
                } catch (Throwable err) {
                    Log.w(TAG, "error", err);
                    if (attemptNumber < maxRetries) {
                        AnalyticsTracker.getInstance().dispatch(payload, attemptNumber + 1, retryDelay);
                    }
                } finally {
                    wl.release();
                }
            }
        }.start();
    }

    /**
     * Any response other than 2xx throws.
     */
    private static void post(String endpointUrl, String payload) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(endpointUrl).openConnection();
        try {
            conn.setConnectTimeout(60 * 1000);
            conn.setReadTimeout(60 * 1000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent", AppGlobals.webUserAgent);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
            try {
                writer.write(payload);
            } finally {
                writer.close();
            }
            int responseCode = conn.getResponseCode();
            if (responseCode / 100 != 2) {
                throw new IOException("response code " + responseCode);
            }
        } finally {
            conn.disconnect();
        }
    }
}
