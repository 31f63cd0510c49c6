package tv.tok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.tok.TokTvServers.waitFor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.tok.onboarding.ActionLogger;
import tv.tok.session.UserSession;

/**
 * What follows a sign-in against the stand-in servers: the login message (K14) and the action
 * logging with the server's throttle (K16).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRequestedOrientation.class)
public class TokTvSessionTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TokTvServers.use(context);
        TokTv.setUserIdentity(TokTv.IDENTITY_PROVIDER_EMAIL, "fan-" + UUID.randomUUID().toString().substring(0, 8) + "@mail.example");
        assertTrue(waitFor(UserSession::isLoggedIn));
    }

    @After
    public void tearDown() throws Exception {
        TokTv.clearUserIdentity(TokTv.IDENTITY_PROVIDER_EMAIL);
        waitFor(() -> !UserSession.isLoggedIn());
    }

    @Test
    public void loginMessageIsShownAndItsConfigApplied() throws Exception {
        // the SDK starts it from the application it was initialised with, the first of this test run,
        // whose activity thread records it
        android.app.ActivityThread thread = org.robolectric.util.ReflectionHelpers.getField(
                ((android.app.Application) AppGlobals.appContext.getApplicationContext()).getBaseContext(), "mMainThread");
        Intent shown = waitFor(() -> org.robolectric.util.ReflectionHelpers.<Intent>callInstanceMethod(
                shadowOf(thread.getInstrumentation()), "getNextStartedActivity"));
        assertEquals(TokTvMessageActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("inline", shown.getStringExtra("type"));
        assertTrue(shown.getStringExtra("message").contains("Welcome to the fans' chat"));

        TokTvMessageActivity activity = Robolectric.buildActivity(TokTvMessageActivity.class, shown).setup().get();
        WebView webView = activity.findViewById(R.id.toktv_webview);
        assertTrue(shadowOf(webView).getLastLoadData().data.contains("Welcome"));

        assertEquals("club", AppGlobals.getUserPreferences(AppGlobals.appContext).getString("ga.customDimensionValue.1", null));
        assertEquals("https://club-backend.example/toktv/usersearch", AppGlobals.userSearchUrl);
        assertTrue(AppGlobals.pushEnabled);
    }

    @Test
    public void actionIsLoggedAgainOnlyOnceItsThrottleExpired() throws Exception {
        // the sign-in itself is logged; the server answers with a day's throttle
        // the SDK keeps its preferences with the application it was initialised with
        SharedPreferences prefs = AppGlobals.getPreferences(AppGlobals.appContext);
        String key = "logActions." + TokTvEnvironment.getInstance(context).getId() + ".auth";
        long day = 86400 * 1000L;
        assertTrue(waitFor(() -> prefs.getLong(key, 0) > System.currentTimeMillis() + day - 60000));

        long throttled = prefs.getLong(key, 0);
        ActionLogger.logAction(AppGlobals.appContext, ActionLogger.Type.SIGNIN);
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(throttled, prefs.getLong(key, 0));

        long expired = System.currentTimeMillis() - 1000;
        prefs.edit().putLong(key, expired).commit();
        ActionLogger.logAction(AppGlobals.appContext, ActionLogger.Type.SIGNIN);
        assertTrue(waitFor(() -> prefs.getLong(key, 0) > System.currentTimeMillis() + day - 60000));
    }
}
