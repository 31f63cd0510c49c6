package tv.tok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.tok.TokTvServers.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.cymevio.taida.entity.home.LeagueCalendar;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.activity.competition.CompetitionActivity;
import com.cymevio.taida.ui.activity.login.LoginActivity;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import tv.tok.session.UserSession;
import tv.tok.ui.groupphoto.GroupPhotoActivity;
import tv.tok.ui.groupphoto.SummaryActivity;

/**
 * K10: the group photo from the social panel of the match-detail screen: the groupphoto session
 * with the match CompetitionActivity provides, the countdown, the camera's picture, its upload to
 * the backend stand-in and the summary with its share texts and the save to Pictures.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = {ShadowRequestedOrientation.class, ShadowDeviceCamera.class, ShadowGraphicsCamera.class})
public class TokTvGroupPhotoTest {

    private LeagueCalendar match;

    @Before
    public void setUp() throws Exception {
        TokTvServers.use(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the device's front camera
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        ShadowDeviceCamera.delivers = true;
        signIn("13800001001");
        match = RestClient.getInstance().getDataService().getScheduleByYear(2026, 1).toBlocking().first().tag.get(0);
    }

    @After
    public void tearDown() throws Exception {
        TokTvServers.signOut(RuntimeEnvironment.getApplication());
        com.cymevio.taida.util.UserManager.getInstance().logout();
    }

    @Test
    public void photoFromThePanelIsTakenUploadedAndShared() throws Exception {
        Intent session = requestFromThePanel();
        // the session jeeves opened for the host's match
        assertNotNull(session.getStringExtra("id"));
        assertEquals("https://club-backend.example/toktv/groupphoto", session.getStringExtra("serverURL"));
        assertEquals(match.homeClubName + " - " + match.guestClubName, session.getStringExtra("title"));
        assertTrue(session.getStringExtra("shareText_default").contains(match.homeClubName + " " + match.homeScore
                + "-" + match.guestScore + " " + match.guestClubName));
        assertNotNull(session.getStringExtra("shareText_twitter"));

        GroupPhotoActivity camera = Robolectric.buildActivity(GroupPhotoActivity.class, session).setup().get();
        com.cymevio.taida.ui.Screens.draw(camera, "toktv-groupphoto");
        com.cymevio.taida.ui.Screens.readable(camera.getWindow().getDecorView());
        // the 4 s wait, then the 3-2-1 countdown, then the picture
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // a user without a picture is offered the photo as avatar: not this time
        Intent summaryIntent = waitFor(() -> {
            AlertDialog avatar = dialog();
            if (avatar != null) {
                avatar.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            }
            return started(camera, SummaryActivity.class);
        });
        assertEquals(SummaryActivity.class.getName(), summaryIntent.getComponent().getClassName());
        assertTrue(summaryIntent.getStringExtra("image_url").startsWith("https://club-backend.example/toktv/groupphoto/"));
        assertEquals(session.getStringExtra("shareText_default"), summaryIntent.getStringExtra("shareText_default"));

        Robolectric.buildActivity(SummaryActivity.class, summaryIntent).setup();
        // the screen recreates itself in the orientation it asks for
        SummaryActivity summary = waitFor(() -> {
            SummaryActivity shown = resumed(SummaryActivity.class);
            return shown != null && shown.findViewById(R.id.toktv_sharebar).getVisibility() == View.VISIBLE ? shown : null;
        });
        assertNotNull(summary);
        assertNotNull(((ImageView) com.cymevio.taida.ui.Screens.shown(summary.findViewById(R.id.toktv_groupphoto))).getDrawable());
        com.cymevio.taida.ui.Screens.draw(summary, "toktv-groupphoto-summary");
        com.cymevio.taida.ui.Screens.shownText(summary.getWindow().getDecorView(), "Group photo");
        com.cymevio.taida.ui.Screens.readable(summary.getWindow().getDecorView());

        // no sharing app is installed: the system's share sheet is the one button
        ViewGroup grid = summary.findViewById(R.id.toktv_sharegrid);
        assertEquals(1, grid.getChildCount());
        ViewGroup row = (ViewGroup) grid.getChildAt(0);
        assertEquals(1, row.getChildCount());
        row.getChildAt(0).performClick();
        Intent chooser = shadowOf(summary).getNextStartedActivity();
        while (chooser != null && !Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            chooser = shadowOf(summary).getNextStartedActivity();
        }
        assertNotNull(chooser);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(session.getStringExtra("shareText_default") + " ", send.getStringExtra(Intent.EXTRA_TEXT));

        // the offer to keep the photos: saved to Pictures
        AlertDialog save = waitFor(TokTvGroupPhotoTest::dialog);
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File[] saved = AppGlobals.getPicturesDir(false).listFiles();
        assertNotNull(saved);
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);

        // the page the upload answered, which the summary opens when it is left
        assertTrue(summaryIntent.getStringExtra("message_url").endsWith(".html"));
    }

    @Test
    public void pictureTheCameraCouldNotTakeEndsTheSession() throws Exception {
        Intent session = requestFromThePanel();
        ShadowDeviceCamera.delivers = false;
        Robolectric.buildActivity(GroupPhotoActivity.class, session).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        String error = RuntimeEnvironment.getApplication().getString(R.string.toktv_toast_general_error);
        assertTrue(waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast())));
        // the screen ends: nothing is uploaded, no summary
        assertTrue(resumed(GroupPhotoActivity.class).isFinishing());
        assertEquals(null, started(RuntimeEnvironment.getApplication(), SummaryActivity.class));
    }

    /** Signs the app in (its token signs the SDK in), opens the match and taps the panel's photo. */
    private Intent requestFromThePanel() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompetitionActivity.class).putExtra("LeagueCalendar", match);
        CompetitionActivity detail = Robolectric.buildActivity(CompetitionActivity.class, intent).setup().get();
        View button = detail.getWindow().getDecorView().findViewById(R.id.toktv_button);
        assertTrue(waitFor(() -> button.getVisibility() == View.VISIBLE));
        OverlayView overlay = (OverlayView) button.getParent().getParent();
        TokTv.showSocialPanel();
        assertTrue(waitFor(overlay::isPanelOpen));
        // the carousel's sounds, then the group photo, added last
        ViewGroup carousel = (ViewGroup) ((ViewGroup) detail.getWindow().getDecorView().findViewById(R.id.toktv_carousel)).getChildAt(0);
        View photo = carousel.getChildAt(carousel.getChildCount() - 1);
        tap(carousel, photo.getX() + photo.getWidth() / 2f, photo.getY() + photo.getHeight() / 2f);
        Intent session = waitFor(() -> started(detail, GroupPhotoActivity.class));
        assertEquals(GroupPhotoActivity.class.getName(), session.getComponent().getClassName());
        return session;
    }

    /** The next activity of the class started (the SDK's welcome message may start in between). */
    private static Intent started(android.content.ContextWrapper context, Class<?> type) {
        Intent next;
        while ((next = shadowOf(context).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** The resumed instance of the screen, if any. */
    private static <T extends Activity> T resumed(Class<T> type) {
        for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (type.isInstance(activity)) {
                return type.cast(activity);
            }
        }
        return null;
    }

    /** The question showing, if any (not the progress dialog). */
    private static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's own sign-in with a seeded account; its token signs the SDK in. */
    static void signIn(String phone) throws Exception {
        com.cymevio.taida.util.UserManager host = com.cymevio.taida.util.UserManager.getInstance();
        if (host.isLogined()) {
            host.logout();
        }
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(com.cymevio.taida.R.id.etUserName)).setText(phone);
        ((EditText) login.findViewById(com.cymevio.taida.R.id.etPassword)).setText("123456");
        login.findViewById(com.cymevio.taida.R.id.btLogin).performClick();
        assertTrue(waitFor(host::isLogined));
        assertTrue(waitFor(UserSession::isLoggedIn));
    }
}
