package tv.tok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.tok.TokTvServers.waitFor;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import tv.tok.tracking.PwReceiver;
import tv.tok.tracking.SecondaryEvent;

/**
 * K15's retries: a PW hit the tracker refuses is sent again through the alarm manager after the
 * configured delay, until the last attempt. (A class of its own: the SDK registers its receivers
 * once per process, on the first test's application.)
 */
@RunWith(RobolectricTestRunner.class)
public class TokTvPwRetryTest {

    @Test
    public void aRefusedHitIsRetriedUntilTheLastAttempt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(alarmManager);
        // a visitor id that is not 16 hex digits: the tracker refuses the hit
        SecondaryEvent event = new SecondaryEvent("User", "Retry");
        event.setClientId("not-a-visitor");

        context.sendBroadcast(request(event, 1));
        ShadowAlarmManager.ScheduledAlarm alarm = waitFor(() -> retry(alarms));
        assertEquals(2, shadowOf(alarm.operation).getSavedIntent().getIntExtra("pw_attempt_number", 0));
        assertEquals(30000, alarm.triggerAtTime - System.currentTimeMillis(), 5000);

        // the last attempt's failure is final (waits the full 10 s for a retry that must not come)
        alarmManager.cancel(alarm.operation);
        context.sendBroadcast(request(event, 3));
        assertNull(waitFor(() -> retry(alarms)));
    }

    /** The PW tracker's scheduled retry (the analytics tracker schedules its own alarms). */
    private static ShadowAlarmManager.ScheduledAlarm retry(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.operation != null
                    && PwReceiver.ACTION_REQUEST.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    private static Intent request(SecondaryEvent event, int attempt) {
        return new Intent(PwReceiver.ACTION_REQUEST).putExtra("pw_type", "event")
                .putExtra("pw_trackable", event.getTrackable().toString()).putExtra("pw_attempt_number", attempt);
    }
}
