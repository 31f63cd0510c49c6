/*
 * Bound service through which the host app hands push payloads to the sdk by calling
 * registerDevice on the returned binder; below Jelly Bean every call returns false. dispatchPush
 * parses the payload as JSON and routes type invite to handleInvite and type message to
 * showMessageNotification. It returns true when a payload is routed and false for a null type or
 * payload, invalid JSON or any other type. Both handlers read the aps object and, when it has a to
 * field, continue only if a user is logged in whose username, escaped username or JID without
 * resource equals it. An invite starts RingtoneService when calls are supported. A message posts a
 * system notification only while no activity is tracked.
 */
package tv.tok;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import tv.tok.session.UserSession;
import tv.tok.sysnotification.SystemNotification;
import tv.tok.ui.conference.RingtoneService;
import tv.tok.user.User;
import tv.tok.util.StringUtils2;

/** Bound service through which push notification payloads are handed to the sdk, using the
 * exposed {@link tv.tok.PushManagerService} */

public class TokTvPushManagerService extends Service {

    private static final String TAG = AppGlobals.logTag + ".TokTvPush";

    private Binder binder;

    @Override
    public void onCreate() {
        super.onCreate();
        // One binder is created per service instance and the same one is returned to every client
        // that binds.
        binder = new PushManagerService.PushManagerServiceStub() {
            @Override
            public boolean registerDevice(String type, String payload, int icon, String title, String activityClass) throws RemoteException {
                if (!AppGlobals.isJellyBeanOrNewer()) { return false; }
                return dispatchPush(type, payload, icon, title, activityClass);
            }
        };
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Dispatches the given push notification to the right handlers */
    @SuppressWarnings("unchecked")
    private boolean dispatchPush(String type, String payload, int icon, String title, String clazz) {
        // Null inputs are rejected before any parsing, so the JSONObject constructor never sees a
        // null payload.
        if (type == null) { return false; }
        if (payload == null) { return false; }

        JSONObject json;
        try {
            json = new JSONObject(payload);
        } catch (JSONException e) {
            return false;
        }

        // dispatch to the right handler
        if ("invite".equals(type)) {
            handleInvite(json);
            return true;
        } else if ("message".equals(type)) {
            // A class that cannot be loaded, including a null name, leaves activityClass null. The
            // message is still shown through the app's launch intent, and dispatchPush still
            // returns true.
            Class activityClass = null;
            try {
                activityClass = Class.forName(clazz);
            } catch (Exception ignore) {
                Log.w(TAG, "Invalid notification class: " + clazz);
            }
            showMessageNotification(json, icon, title, activityClass);
            return true;
        }

        return false;
    }

    private void handleInvite(JSONObject json) {

        // get data from notification message json
        String to;
        try {
            JSONObject aps  = json.getJSONObject("aps");
             // optString does not throw on a missing to key. When the cleaned value ends up null,
             // the recipient check below is skipped and the invite goes through for whoever is
             // logged in.
             to = StringUtils2.emptyToNull(StringUtils2.clean(aps.optString("to")));
        } catch (Exception e) {
            Log.w(TAG, "invalid invite push notification message structure", e);
            return;
        }

        // check that the push is supposed to be sent to this user
        if (to != null) {
            if (!UserSession.isLoggedIn()) {
                Log.w(TAG, "invalid push notification message, 'to' field in notification but no logged user");
                return;
            }
            User user = UserSession.getCurrentUser();
            // The to value x passes if it equals any one of the three forms of the current user's
            // identity; a null user fails the check.
            if (user == null
                    || !(to.equals(user.getUsername())
                    || to.equals(user.getEscapedUsername())
                    || to.equals(user.getJidWithoutResource()))) {
                Log.w(TAG, "invalid push notification message, 'to' field not matching with last logged user");
                return;
            }
        }

        // start ringtone service if calls are supported
        if (AppGlobals.talkSupported) {
            // When calls are not supported, an invite that passes the checks has no further
            // effect.
            startService(new Intent(this, RingtoneService.class));
        }
    }

    private void showMessageNotification(JSONObject json, int icon, String title, Class<? extends Activity> activityClass) {

        // don't send a message notification if the application is in the foreground
        if (ActivityTracker.getInstance().getCurrentActivity() != null) { return; }

        // get data from notification message json
        String sound;
        String to;
        String body;
        try {
            JSONObject aps  = json.getJSONObject("aps");
            // sound and body are read with getString, so a missing key throws and the whole
            // message is dropped by the catch. to is read with optString and may be absent.
            sound = StringUtils2.emptyToNull(StringUtils2.clean(aps.getString("sound")));
            to = StringUtils2.emptyToNull(StringUtils2.clean(aps.optString("to")));
            JSONObject alert = aps.getJSONObject("alert");
            body = StringUtils2.emptyToNull(StringUtils2.clean(alert.getString("body")));
        } catch (Exception e) {
            Log.w(TAG, "invalid message push notification message structure", e);
            return;
        }

        // check that all needed data are available and correct
        if (sound == null) {
            Log.w(TAG, "invalid message push notification message structure, sound is empty, null or missing");
            return;
        }
        if (to != null) {
            if (!UserSession.isLoggedIn()) {
                Log.w(TAG, "invalid push notification message, 'to' field in notification but no logged user");
                return;
            }
            User user = UserSession.getCurrentUser();
            if (user == null
                    || !(to.equals(user.getUsername())
                    || to.equals(user.getEscapedUsername())
                    || to.equals(user.getJidWithoutResource()))) {
                Log.w(TAG, "invalid push notification message, 'to' field not matching with last logged user");
                return;
            }
        }
        if (body == null) {
            Log.w(TAG, "invalid message push notification message structure, body is empty, null or missing");
            return;
        }

        // show system notification
        Intent activityIntent = activityClass != null ? new Intent(this, activityClass) : null;
        // This block runs only when the icon, the title or the target is missing. The launch
        // intent is filled in before getApplicationInfo, so if that call fails the intent is kept
        // while the icon and title stay as passed.
        if (icon == 0 || StringUtils2.isEmpty(title) || activityIntent == null) {
            try {
                PackageManager packageManager = getPackageManager();
                if (activityIntent == null) {
                    activityIntent = packageManager.getLaunchIntentForPackage(getPackageName());
                }
                ApplicationInfo appInfo = packageManager.getApplicationInfo(getPackageName(), 0);
                if (icon == 0) { icon = appInfo.icon; }
                // The title falls back to the app's label resource.
                if (StringUtils2.isEmpty(title)) { title = getString(appInfo.labelRes); }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        SystemNotification.show(this, SystemNotification.Type.MESSAGE, icon, title, body, sound, new long[] {0, 250}, activityIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A plain start request does nothing and asks not to be restarted after the process is
        // killed; the work happens only through the bound binder.
        return START_NOT_STICKY;
    }
}
