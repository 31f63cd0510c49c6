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
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theHostScreenAsksThroughThePermissionScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TokTvServers.use(context);
        LeagueCalendar match = RestClient.getInstance().getDataService().getScheduleByYear(2026, 1).toBlocking().first().tag.get(0);
        CompetitionActivity detail = Robolectric.buildActivity(CompetitionActivity.class,
                new Intent(context, CompetitionActivity.class).putExtra("LeagueCalendar", match)).setup().get();

        assertEquals("granted", ask(detail, Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED));
        assertEquals("denied", ask(detail, Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_DENIED));

        // the loader dialog, in the same translucent theme: its spinner in the middle, the screen behind it in sight
        LoaderDialog loader = new LoaderDialog(detail);
        loader.show();
        android.view.View window = com.cymevio.taida.ui.Screens.draw(loader.getWindow().getDecorView(), "toktv-loader");
        assertEquals(android.graphics.PixelFormat.TRANSPARENT, window.getBackground().getOpacity());
        android.view.ViewGroup content = loader.findViewById(android.R.id.content);
        android.view.View spinner = com.cymevio.taida.ui.Screens.shown(((android.view.ViewGroup) content.getChildAt(0)).getChildAt(0));
        assertEquals(540, (spinner.getLeft() + spinner.getRight()) / 2);
        loader.dismiss();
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
        // the screen is translucent: the match screen stays in sight behind the system's question
        android.view.View window = screen.getWindow().getDecorView();
        assertTrue(screen.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent}).getBoolean(0, false));
        assertEquals(android.graphics.PixelFormat.TRANSPARENT, window.getBackground().getOpacity());
        android.graphics.Bitmap seen = android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(seen);
        com.cymevio.taida.ui.Screens.draw(detail, "toktv-permission-host").draw(canvas);
        int host = seen.getPixel(540, 400);
        com.cymevio.taida.ui.Screens.draw(window, "toktv-permission-window").draw(canvas);
        assertEquals(host, seen.getPixel(540, 400));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/screens/toktv-permission.png")) {
            seen.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.onRequestPermissionsResult(0, new String[] { permission }, new int[] { answer });
        assertTrue(screen.isFinishing());
        shadowOf(detail).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return waitFor(outcome::get);
    }
}
