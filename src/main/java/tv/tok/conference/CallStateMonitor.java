package tv.tok.conference;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import tv.tok.AppGlobals;

/**
 * Reports the phone's call state (idle, ringing, off-hook) to one listener at a time. The
 * telephony listener is attached and detached on the main thread, where its reports also
 * arrive.
 */
class CallStateMonitor {

    private static final String logTag = AppGlobals.logTag + ".CallStateMonitor";

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Touched on the main thread only.
    private static TelephonyManager telephonyManager;
    private static PhoneStateListener phoneStateListener;

    /**
     * Replaces any listener registered before. The current state is reported once right away.
     */
    static void register(final Context context, final CallStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                detach();

                TelephonyManager manager = (TelephonyManager) context.getApplicationContext()
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (manager == null) {
                    return;
                }

                PhoneStateListener stateListener = new PhoneStateListener() {
                    @Override
                    public void onCallStateChanged(int state, String phoneNumber) {
                        listener.onCallStateChanged(state);
                    }
                };
                try {
                    manager.listen(stateListener, PhoneStateListener.LISTEN_CALL_STATE);
                } catch (SecurityException e) {
                    AppGlobals.logDebugWithError(logTag, "Call state not available", e);
                    return;
                }
                telephonyManager = manager;
                phoneStateListener = stateListener;
            }
        });
    }

    static void stop() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                detach();
            }
        });
    }

    private static void detach() {
        if (telephonyManager != null && phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        telephonyManager = null;
        phoneStateListener = null;
    }

    interface CallStateListener {
        void onCallStateChanged(int callState);
    }
}
