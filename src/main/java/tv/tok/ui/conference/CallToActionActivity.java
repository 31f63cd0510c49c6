/*
 * Shows a call-to-action screen that closes itself with a fade after a duration read from
 * resources, or when the background or either button is tapped. Confirming stores a "don't show
 * again" flag in the user preferences, which isDontShowAgain reads back. The auto-close timer is
 * posted in onStart and removed in onStop, and stopping also finishes the activity.
 */
package tv.tok.ui.conference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import tv.tok.AppGlobals;
import tv.tok.R;
import tv.tok.ToolbarActivity;

public class CallToActionActivity extends ToolbarActivity {

    /**
     * Shared by all instances on the main looper; each instance posts and removes only its own
     * hideRunnable.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private long durationMs;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            finishWithFade();
        }
    };

    public CallToActionActivity() {
        super(R.layout.toktv_activity_videoconference_calltoaction);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isRecreating()) {
            return;
        }

        findViewById(R.id.toktv_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithFade();
            }
        });

        findViewById(R.id.toktv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithFade();
            }
        });
        findViewById(R.id.toktv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveDontShowAgain();
                finishWithFade();
            }
        });

        // Read in onCreate so it is set before onStart posts the timer.
        durationMs = getResources().getInteger(R.integer.toktv_videoconference_calltoaction_duration_ms);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (isRecreating()) {
            return;
        }

        handler.postDelayed(hideRunnable, durationMs);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (isRecreating()) {
            return;
        }

        handler.removeCallbacks(hideRunnable);
        // The screen is not left in the background: a stop finishes it unless finish was already
        // called.
        if (!isFinishing()) {
            finishWithFade();
        }
    }

    /**
     * The empty body disables Back, so the screen closes only by a tap or the timer.
     */
    @Override
    public void onBackPressed() {
    }

    private void finishWithFade() {
        finish();
        overridePendingTransition(0, R.anim.toktv_view_fade_out);
    }

    private void saveDontShowAgain() {
        final SharedPreferences preferences = AppGlobals.getUserPreferences(this);
        final SharedPreferences.Editor editor = preferences.edit();
        // This key must match the one read in isDontShowAgain.
        editor.putBoolean("videoconference.calltoactionDontShowAgain", true);
        editor.apply();
    }

    public static boolean isDontShowAgain(Context context) {
        final SharedPreferences preferences = AppGlobals.getUserPreferences(context);
        // Defaults to false, so the flag reads as unset until the user confirms once.
        return preferences.getBoolean("videoconference.calltoactionDontShowAgain", false);
    }
}
