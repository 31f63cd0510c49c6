package tv.tok.analytics;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import tv.tok.AppGlobals;
import tv.tok.TokTvEnvironment;
import tv.tok.gcm.GcmReceiver;
import tv.tok.session.UserSession;
import tv.tok.user.User;
import tv.tok.util.StringUtils2;

/**
 * Primary tracker of screen views and events, on the Google Analytics measurement protocol with
 * the account of the environment (gaAccountId). Like PwTracker, each hit is handed to a receiver
 * (GcmReceiver) by broadcast, which sends it in the background and schedules the retries.
 */
public class AnalyticsTracker {

    /**
     * Holds a Context in a static field, so init should be given the application context.
     */
    @SuppressLint("StaticFieldLeak")
    private static AnalyticsTracker instance;

    private Context appContext;
    private String trackingId;
    private String clientId;
    private String screenSize;

    public static synchronized void init(Context context) {
        instance = new AnalyticsTracker(context);
    }

    /**
     * Returns null until init has run.
     */
    public static synchronized AnalyticsTracker getInstance() {
        return instance;
    }

    private AnalyticsTracker(Context context) {
        // The client id identifies the install and is generated on the first run.
        SharedPreferences prefs = AppGlobals.getPreferences(context);
        String clientId = prefs.getString("gaClientId", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString();
            prefs.edit().putString("gaClientId", clientId).apply();
        }

        this.appContext = context;
        this.clientId = clientId;
        this.trackingId = TokTvEnvironment.getInstance(context).getGaAccountId();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            Point size = new Point();
            display.getSize(size);
            this.screenSize = size.x + "x" + size.y;
        }
    }

    public void trackEvent(AnalyticsEvent event) {
        send(event.getParameters());
    }

    public void trackScreenView(ScreenViewHit screenView) {
        send(screenView.getParameters());
    }

    /**
     * Nothing is sent without an account id.
     */
    private void send(Map<String, String> hitParameters) {
        if (StringUtils2.isEmpty(trackingId)) {
            return;
        }
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        parameters.put("v", "1");
        parameters.put("tid", trackingId);
        parameters.put("cid", clientId);
        // uid only when a user is logged in when the hit is tracked
        if (UserSession.isLoggedIn()) {
            User user = UserSession.getCurrentUser();
            if (user != null) {
                parameters.put("uid", user.getEscapedUsername());
            }
        }
        parameters.put("aid", AppGlobals.packageName);
        parameters.put("av", AppGlobals.appVersionName);
        parameters.put("ul", AppGlobals.language);
        parameters.put("sr", screenSize);
        parameters.putAll(hitParameters);
        dispatch(encode(parameters), 1, 0);
    }

    /**
     * Schedules the sending of a hit through GcmReceiver.
     *
     * @param payload       the hit, as a form-encoded request body
     * @param attemptNumber 1 for the first attempt
     * @param delay         milliseconds to wait before sending; 0 sends now
     */
    public void dispatch(String payload, int attemptNumber, long delay) {
        Intent intent = new Intent(GcmReceiver.ACTION);
        intent.setPackage(appContext.getPackageName());
        intent.putExtra("ga_payload", payload);
        intent.putExtra("ga_attempt_number", attemptNumber);

        if (delay > 0) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, payload.hashCode(), intent,
                    PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + delay, pendingIntent);
        } else {
            appContext.sendBroadcast(intent);
        }
    }

    /**
     * Null values are left out.
     */
    private static String encode(Map<String, String> parameters) {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (body.length() > 0) {
                body.append('&');
            }
            try {
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported
            }
        }
        return body.toString();
    }
}
