package tv.tok.conference;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;

import tv.tok.AppGlobals;
import tv.tok.ui.conference.RingtoneActivity;
import tv.tok.user.User;

/**
 * Offers an incoming call to the local user on the full-screen ringtone screen, and rings while
 * that screen is showing. The screen's answer arrives as an {@link #ACTION_CONFERENCE_EVENT}
 * broadcast and goes to the ConnectorCallback: accept to onReady, reject to onCancelled,
 * reject_message to onChatRequested. Each connector answers once.
 */
public class ConferenceConnector {

    private static final String logTag = AppGlobals.logTag + ".ConferenceConnector";

    /**
     * Sent by the ringtone screen with the extra "event": ringtone_activity_started,
     * ringtone_activity_stopped, accept, reject or reject_message. The value includes
     * AppGlobals.fileDirName, so senders must use this constant.
     */
    public static final String ACTION_CONFERENCE_EVENT = "toktv_conference_event:" + AppGlobals.fileDirName;

    private final Context context;
    private User user;
    private ConnectorCallback callback;

    private boolean receiverRegistered = false;
    private boolean done = false;
    private Ringtone ringtone;

    private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_CONFERENCE_EVENT.equals(intent.getAction())) {
                onConferenceEvent(intent.getStringExtra("event"));
            }
        }
    };

    public ConferenceConnector(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The caller shown on the ringtone screen.
     */
    public void setUser(User user) {
        this.user = user;
    }

    public void setCallback(ConnectorCallback callback) {
        this.callback = callback;
    }

    /**
     * Opens the ringtone screen for the caller. The outcome comes through the callback.
     */
    public void connect() {
        if (done || receiverRegistered) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(eventReceiver, new IntentFilter(ACTION_CONFERENCE_EVENT),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(eventReceiver, new IntentFilter(ACTION_CONFERENCE_EVENT));
        }
        receiverRegistered = true;

        Intent intent = new Intent(context, RingtoneActivity.class);
        intent.putExtra("inviter", user.getJidWithoutResource());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Withdraws the offer without a callback: the ringing stops and the ringtone screen closes.
     */
    public void cancel() {
        if (done) {
            return;
        }
        boolean showing = receiverRegistered;
        finish();
        if (showing) {
            context.sendBroadcast(new Intent(RingtoneActivity.ACTION_DISMISS));
        }
    }

    private void onConferenceEvent(String event) {
        if (done || event == null) {
            return;
        }
        AppGlobals.logDebug(logTag, "Conference event: " + event);

        switch (event) {
            case "ringtone_activity_started":
                startRinging();
                break;
            case "ringtone_activity_stopped":
                stopRinging();
                break;
            case "accept":
                finish();
                if (callback != null) {
                    callback.onReady();
                }
                break;
            case "reject":
                finish();
                if (callback != null) {
                    callback.onCancelled();
                }
                break;
            case "reject_message":
                finish();
                if (callback != null) {
                    callback.onChatRequested();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The device's default ringtone, on the ring stream so the ringer volume and silent mode
     * apply.
     */
    private void startRinging() {
        if (ringtone == null) {
            ringtone = RingtoneManager.getRingtone(context,
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        }
        if (ringtone != null && !ringtone.isPlaying()) {
            ringtone.play();
        }
    }

    private void stopRinging() {
        if (ringtone != null) {
            ringtone.stop();
        }
    }

    private void finish() {
        done = true;
        stopRinging();
        ringtone = null;
        if (receiverRegistered) {
            context.unregisterReceiver(eventReceiver);
            receiverRegistered = false;
        }
    }

    public interface ConnectorCallback {
        /**
         * The call was accepted.
         */
        void onReady();

        /**
         * The call was rejected.
         */
        void onCancelled();

        /**
         * The call was rejected with a request to chat with the caller instead.
         */
        void onChatRequested();
    }
}
