/*
 * Gathers device and app data once per process, stamps it on each screen view or event, and hands
 * the result to PwReceiver through a broadcast limited to this package, sent at once or later
 * through AlarmManager for retries. init must run before getInstance, which otherwise returns
 * null, and each init counts one more visit in the shared preferences. The client id is generated
 * on first use and reused on later launches.
 */
package tv.tok.tracking;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import java.util.Random;

import tv.tok.AppGlobals;
import tv.tok.TokTvEnvironment;
import tv.tok.session.UserSession;
import tv.tok.user.User;

/**
 * Tracker de vistas de pantalla y eventos.
 */
public class PwTracker {
    /**
     * Set by init and replaced by every later call to init.
     */
    @SuppressLint("StaticFieldLeak")
    public static PwTracker instance;

    private Context appContext;
    private String clientId;
    private int visitCount;
    private String appBundle;
    private String appId;
    private String appVersion;
    private String language;
    private String screenSize;

    public static synchronized void init(Context context) {
        instance = new PwTracker(context);
    }

    public static synchronized PwTracker getInstance() {
        return instance;
    }

    private PwTracker(Context context) {
        SharedPreferences prefs = AppGlobals.getPreferences(context);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        String clientId = prefs.getString("pwClientId", null);
        int visitCount;
        // First run: a 16-character random hex id is stored with visit count 1; later runs add one
        // to the stored count, so 4 becomes 5.
        if (clientId == null) {
            // first run
            clientId = randomHex(16);
            prefsEditor.putString("pwClientId", clientId);
            visitCount = 1;
            prefsEditor.putInt("pwVisitCounter", visitCount);
        } else {
            // subsequent runs
            visitCount = prefs.getInt("pwVisitCounter", 1) + 1;
            prefsEditor.putInt("pwVisitCounter", visitCount);
        }

        prefsEditor.apply();

        this.appContext = context;
        this.clientId = clientId;
        this.visitCount = visitCount;
        this.appId = TokTvEnvironment.getInstance(context).getAppId();
        this.appBundle = AppGlobals.fileDirName; // packagename
        // The app version name and SDK version are joined with a slash.
        this.appVersion = AppGlobals.appVersionName + '/' + AppGlobals.sdkVersion;
        this.language = AppGlobals.language;
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        //noinspection deprecation
        if (display != null) {
            Point size = new Point();
            //noinspection deprecation
            display.getSize(size);
            // el lado menor siempre va primero, sin importar la orientación
            this.screenSize = Math.min(size.x, size.y) + "x" + Math.max(size.x, size.y);
        } else {
            this.screenSize = "";
        }
    }

    public void trackScreenView(SecondaryScreenView screenView) {
        this.fillParams(screenView);
        // Attempt 1 with no delay, so the broadcast goes out immediately.
        this.dispatch(screenView, 1, 0);
    }

    public void trackEvent(SecondaryEvent event) {
        this.fillParams(event);
        this.dispatch(event, 1, 0);
    }

    private void fillParams(SecondaryTrackable trackable) {
        String userId = null;
        // userId stays null when logged out or when there is no current user, which makes PwSender
        // omit uid.
        if (UserSession.isLoggedIn()) {
            User user = UserSession.getCurrentUser();
            if (user != null) {
                userId = user.getEscapedUsername();
            }
        }

        // Fills the trackable in place; it must run before dispatch serializes it.
        trackable.setTimestamp(System.currentTimeMillis());
        trackable.setClientId(clientId);
        trackable.setUserId(userId);
        trackable.setAppId(appId);
        trackable.setAppBundle(appBundle);
        trackable.setAppVersion(appVersion);
        trackable.setVisitCount(visitCount);
        trackable.setLanguage(language);
        trackable.setScreenSize(screenSize);
    }

    /**
     * Programa el envío del tracking mediante un broadcast.
     * @param trackable Tracking a enviar
     * @param attemptNumber Número de intento
     * @param delay Delay en milisegundos
     */
    void dispatch(SecondaryTrackable trackable, int attemptNumber, long delay) {
        Intent intent = new Intent(PwReceiver.ACTION_REQUEST);
        // Limiting the broadcast to this package keeps it inside the app, where PwReceiver handles
        // it.
        intent.setPackage(appContext.getPackageName());

        // A trackable of neither kind gets no pw_type, and PwReceiver drops it.
        if (trackable instanceof SecondaryScreenView) {
            intent.putExtra("pw_type", "screen_view");
        } else if (trackable instanceof SecondaryEvent) {
            intent.putExtra("pw_type", "event");
        }
        // Serialized as JSON text; PwReceiver rebuilds it with fromJson.
        intent.putExtra("pw_trackable", trackable.getTrackable().toString());
        intent.putExtra("pw_attempt_number", attemptNumber);

        if (delay > 0) {
            // The random request code keeps pending retries apart, since Android ignores extras
            // when matching PendingIntents.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                appContext,
                new Random().nextInt(),
                intent,
                PendingIntent.FLAG_ONE_SHOT);

            AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
            // RTC alarms use wall-clock time and do not wake the device, so a retry can fire late
            // while it sleeps.
            alarmManager.set(
                AlarmManager.RTC,
                System.currentTimeMillis() + delay,
                pendingIntent);
        } else {
            appContext.sendBroadcast(intent);
        }
    }

    private String randomHex(int len) {
        StringBuilder buf = new StringBuilder();
        Random generator = new Random();
        for (int i = 0; i < len; i++) {
            // Appends one hex character per position, since each generated number is below 16.
            buf.append(Integer.toHexString(generator.nextInt(15)));
        }
        return buf.toString();
    }
}
