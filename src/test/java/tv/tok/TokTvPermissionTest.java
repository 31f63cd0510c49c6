package tv.tok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.tok.TokTvServers.waitFor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.cymevio.taida.entity.home.LeagueCalendar;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.activity.competition.CompetitionActivity;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import tv.tok.permission.PermissionHelper;

/**
 * K18: a permission asked from a host screen goes through TokTvPermissionActivity, whose answer comes
 * back through the host's onActivityResult to the waiting callback.
 */
@RunWith(RobolectricTestRunner.class)
public class TokTvPermissionTest {

    @Test
    public void theHostScreenAsksThroughThePermissionScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TokTvServers.use(context);
        LeagueCalendar match = RestClient.getInstance().getDataService().getScheduleByYear(2026, 1).toBlocking().first().tag.get(0);
        CompetitionActivity detail = Robolectric.buildActivity(CompetitionActivity.class,
                new Intent(context, CompetitionActivity.class).putExtra("LeagueCalendar", match)).setup().get();

        assertEquals("granted", ask(detail, Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED));
        assertEquals("denied", ask(detail, Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_DENIED));
    }

    private static String ask(CompetitionActivity detail, String permission, int answer) throws Exception {
        AtomicReference<String> outcome = new AtomicReference<>();
        PermissionHelper.requestPermission(detail, permission, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                outcome.set("granted");
            }

            @Override
            public void onDenied() {
                outcome.set("denied");
            }
        });
        ShadowActivity.IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(TokTvPermissionActivity.class.getName(), asked.intent.getComponent().getClassName());

        TokTvPermissionActivity screen = Robolectric.buildActivity(TokTvPermissionActivity.class, asked.intent).setup().get();
        screen.onRequestPermissionsResult(0, new String[] { permission }, new int[] { answer });
        assertTrue(screen.isFinishing());
        shadowOf(detail).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return waitFor(outcome::get);
    }
}
