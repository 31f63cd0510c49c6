package tv.tok.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.tok.AppGlobals;
import tv.tok.MicManager;
import tv.tok.TokTvPermissionActivity;
import tv.tok.ToolbarActivity;

/**
 * Runtime permissions. SDK screens (ToolbarActivity) ask the system directly and pass the answer
 * to notifyPermissionResult. Host screens cannot be relied on to forward permission results, so
 * for them TokTvPermissionActivity asks instead; its result comes back with request code 4202
 * through TokTv.onActivityResult to handleActivityResult. Callbacks run on the main thread.
 */
public class PermissionHelper {

    private static final int REQUEST_CODE = 4202;

    public interface PermissionCallback {
        void onGranted();
        void onDenied();
    }

    /** Callbacks waiting for an answer, by permission. */
    private static final Map<String, List<PermissionCallback>> pending = new HashMap<String, List<PermissionCallback>>();

    /** Wakes the threads blocked in ensurePermission. */
    private static final Object grantLock = new Object();

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Blocks the calling thread until the permission is granted, however that happens (a request
     * made elsewhere or the system settings). Must not be called on the main thread.
     */
    public static void ensurePermission(Context context, String permission) throws InterruptedException {
        synchronized (grantLock) {
            while (!hasPermission(context, permission)) {
                // results are notified, but a grant from the system settings is not: poll too
                grantLock.wait(1000);
            }
        }
    }

    /**
     * The permissions asked as soon as the social panel opens: the microphone, which audio
     * discovery needs in the background. Each is asked once per install; later it is asked only
     * by the feature that needs it. The user's grant is the consent audio discovery waits for.
     */
    public static void requestStartupPermissions(Activity activity) {
        String permission = Manifest.permission.RECORD_AUDIO;
        if (hasPermission(activity, permission)) {
            MicManager.getInstance().grantConsent();
            return;
        }
        SharedPreferences preferences = AppGlobals.getPreferences(activity);
        if (!preferences.getBoolean("permissionRequestedOnce.RECORD_AUDIO", false)) {
            preferences.edit().putBoolean("permissionRequestedOnce.RECORD_AUDIO", true).apply();
            requestPermission(activity, permission, new PermissionCallback() {
                @Override
                public void onGranted() {
                    MicManager.getInstance().grantConsent();
                }

                @Override
                public void onDenied() {
                    MicManager.getInstance().revokeConsent();
                }
            });
        }
    }

    public static void requestCameraPermission(Activity activity, PermissionCallback callback) {
        requestPermission(activity, Manifest.permission.CAMERA, callback);
    }

    public static void requestRecordAudio(Activity activity, PermissionCallback callback) {
        requestPermission(activity, Manifest.permission.RECORD_AUDIO, callback);
    }

    public static void requestStoragePermission(Activity activity, PermissionCallback callback) {
        requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, callback);
    }

    /**
     * An already granted permission calls onGranted at once. Otherwise the user is asked; the
     * first answer for the permission goes to every callback still waiting for it, also those of
     * earlier requests that got no answer (a dismissed system dialog gives none). A null callback
     * just asks.
     */
    public static void requestPermission(Activity activity, String permission, PermissionCallback callback) {
        if (hasPermission(activity, permission)) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        synchronized (pending) {
            List<PermissionCallback> callbacks = pending.get(permission);
            if (callbacks == null) {
                callbacks = new ArrayList<PermissionCallback>();
                pending.put(permission, callbacks);
            }
            if (callback != null) {
                callbacks.add(callback);
            }
        }
        if (activity instanceof ToolbarActivity) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
        } else {
            Intent intent = new Intent(activity, TokTvPermissionActivity.class);
            intent.putExtra("toktv.permission", permission);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    /**
     * Result of TokTvPermissionActivity: RESULT_OK means granted. The permission comes back in the
     * extra "toktv.permission"; without it there is nothing to answer.
     */
    public static void handleActivityResult(int resultCode, Intent data) {
        String permission = (data != null) ? data.getStringExtra("toktv.permission") : null;
        if (permission != null) {
            notifyPermissionResult(permission, resultCode == Activity.RESULT_OK);
        }
    }

    /**
     * Answers every callback waiting for the permission, in the order they asked.
     */
    public static void notifyPermissionResult(String permission, boolean granted) {
        List<PermissionCallback> callbacks;
        synchronized (pending) {
            callbacks = pending.remove(permission);
        }
        if (granted) {
            synchronized (grantLock) {
                grantLock.notifyAll();
            }
        }
        if (callbacks == null) {
            return;
        }
        for (PermissionCallback callback : callbacks) {
            if (granted) {
                callback.onGranted();
            } else {
                callback.onDenied();
            }
        }
    }
}
