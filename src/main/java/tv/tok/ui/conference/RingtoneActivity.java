/*
 * Incoming-call screen that shows the inviter, wakes the device over the lock screen and reports
 * the user's choice through broadcasts. The inviter's JID comes from the "inviter" intent extra,
 * and an empty or invalid one closes the screen. Between onStart and onStop the activity listens
 * for a dismiss broadcast and announces its start and stop as conference events. Accept, reject
 * and reject-with-message each broadcast an "event" extra with
 * ConferenceConnector.ACTION_CONFERENCE_EVENT and then close with a fade; accept first requests
 * record-audio permission and turns a denial into a reject.
 */
package tv.tok.ui.conference;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import tv.tok.AppGlobals;
import tv.tok.R;
import tv.tok.ToolbarActivity;
import tv.tok.conference.ConferenceConnector;
import tv.tok.permission.PermissionHelper;
import tv.tok.permission.PermissionHelper.PermissionCallback;
import tv.tok.util.StringUtils2;
import tv.tok.user.InvalidJidException;
import tv.tok.user.User;
import tv.tok.user.UserManager;
import tv.tok.view.AvatarView;
import tv.tok.view.UserDisplayNameView;

public class RingtoneActivity extends ToolbarActivity {

    private static final String TAG = AppGlobals.logTag + ".RingtoneActivity";

    /**
     * Senders must build this same string, including AppGlobals.fileDirName, for dismissReceiver
     * to match it.
     */
    public static final String ACTION_DISMISS = "toktv_ringtone_activity_dismiss:" + AppGlobals.fileDirName;

    private UserDisplayNameView nameView;

    private AvatarView pictureView;

    /**
     * Lets onStop unregister only when onStart got as far as registering; unregistering a receiver
     * that was never registered throws IllegalArgumentException.
     */
    private boolean receiverRegistered;

    private final BroadcastReceiver dismissReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Any other action arriving here is ignored.
            if (ACTION_DISMISS.equals(action)) {
                finishWithFade();
            }
        }
    };

    public RingtoneActivity() {
        super(R.layout.toktv_activity_ringtone);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The window flags are added before super.onCreate sets up the layout, so the screen can
        // show over the lock screen and turn the display on.
        final Window window = getWindow();

        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        super.onCreate(savedInstanceState);

        if (isRecreating()) {
            return;
        }

        nameView = (UserDisplayNameView) findViewById(R.id.toktv_ringtone_name);
        pictureView = (AvatarView) findViewById(R.id.toktv_ringtone_picture);

        findViewById(R.id.toktv_ringtone_reject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reject();
            }
        });

        findViewById(R.id.toktv_ringtone_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accept();
            }
        });

        findViewById(R.id.toktv_ringtone_rejectandchat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rejectWithMessage();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A finishing activity skips setup, so no receiver is registered and no start event is
        // sent.
        if (isRecreating() || isFinishing()) {
            return;
        }

        final String userJid = getIntent().getStringExtra("inviter");
        // Returning here, before registration, leaves receiverRegistered false, so onStop skips
        // unregistering.
        if (StringUtils2.isEmpty(userJid)) {
            finish();
            return;
        }

        final User user;
        try {
            user = UserManager.getUserByJid(this, userJid);
        } catch (InvalidJidException e) {
            Log.e(TAG, "Invalid JID received as inviter: " + userJid);
            finish();
            return;
        }

        nameView.setUser(user);
        pictureView.setUser(user);

        // From API 33 the registration must say whether the receiver is exported;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(dismissReceiver, new IntentFilter(ACTION_DISMISS), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(dismissReceiver, new IntentFilter(ACTION_DISMISS));
        }
        receiverRegistered = true;

        // Notify that the ringtone UI has started
        final Intent conferenceIntent = new Intent(ConferenceConnector.ACTION_CONFERENCE_EVENT);
        conferenceIntent.putExtra("event", "ringtone_activity_started");
        sendBroadcast(conferenceIntent);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (isRecreating()) {
            return;
        }

        if (receiverRegistered) {
            unregisterReceiver(dismissReceiver);
            receiverRegistered = false;
        }

        // The stop event is sent on every non-recreating stop, even when onStart returned early
        // without sending a start event.
        final Intent conferenceIntent = new Intent(ConferenceConnector.ACTION_CONFERENCE_EVENT);
        conferenceIntent.putExtra("event", "ringtone_activity_stopped");
        sendBroadcast(conferenceIntent);
    }

    @Override
    public void onBackPressed() {
        // Do nothing
    }

    protected void accept() {
        final Context context = this;

        // The outcome waits for the permission result; a denial broadcasts "reject" instead of
        // "accept" and explains it with a toast.
        PermissionHelper.requestRecordAudio(this, new PermissionCallback() {
            @Override
            public void onGranted() {
                final Intent intent = new Intent(ConferenceConnector.ACTION_CONFERENCE_EVENT);
                intent.putExtra("event", "accept");
                sendBroadcast(intent);
                finishWithFade();
            }

            @Override
            public void onDenied() {
                final Intent intent = new Intent(ConferenceConnector.ACTION_CONFERENCE_EVENT);
                intent.putExtra("event", "reject");
                sendBroadcast(intent);
                finishWithFade();
                // The outer activity context is captured because this runs inside the anonymous
                // callback.
                Toast.makeText(context, R.string.toktv_permission_recordaudio_missing, Toast.LENGTH_LONG).show();
            }
        });
    }

    protected void reject() {
        final Intent intent = new Intent(ConferenceConnector.ACTION_CONFERENCE_EVENT);
        intent.putExtra("event", "reject");
        sendBroadcast(intent);
        finishWithFade();
    }

    protected void rejectWithMessage() {
        final Intent intent = new Intent(ConferenceConnector.ACTION_CONFERENCE_EVENT);
        // Sent as an event distinct from plain "reject" so the receiver can tell the two apart.
        intent.putExtra("event", "reject_message");
        sendBroadcast(intent);
        finishWithFade();
    }

    private void finishWithFade() {
        finish();
        overridePendingTransition(0, R.anim.toktv_view_fade_out);
    }
}
