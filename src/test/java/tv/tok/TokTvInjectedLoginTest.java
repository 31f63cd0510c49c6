package tv.tok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.tok.TokTvServers.waitFor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.cymevio.taida.entity.home.LeagueCalendar;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.Screens;
import com.cymevio.taida.ui.activity.competition.CompetitionActivity;
import com.cymevio.taida.ui.activity.login.LoginActivity;
import com.cymevio.taida.util.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import tv.tok.session.UserSession;
import tv.tok.ui.main.MainActivity;

/**
 * K3 on the match-detail screen: with the SDK signed out, the login prompt of the panel's chats
 * section goes through the app's injected auth handler, which signs the SDK in with the app's token,
 * or opens the app's login screen when the app has no valid session; signed in there, the panel shows
 * its sections again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRequestedOrientation.class)
public class TokTvInjectedLoginTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ShadowGraphicsCamera.class)
    public void thePanelsLoginPromptSignsInWithTheAppsTokenOrOpensTheAppsLogin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TokTvServers.use(context);
        com.cymevio.taida.UserSession.loggedIn("13800001002");
        assertTrue(waitFor(UserSession::isLoggedIn));
        TokTv.clearUserIdentity(TokTv.IDENTITY_PROVIDER_ACCESS_TOKEN);
        assertTrue(waitFor(() -> !UserSession.isLoggedIn()));

        CompetitionActivity detail = openMatch(context);
        loginPrompt(detail).performClick();
        assertTrue(waitFor(UserSession::isLoggedIn));
        assertEquals(TokTv.IDENTITY_PROVIDER_ACCESS_TOKEN, UserSession.getCredentials().provider);

        TokTv.clearUserIdentity(TokTv.IDENTITY_PROVIDER_ACCESS_TOKEN);
        assertTrue(waitFor(() -> !UserSession.isLoggedIn()));
        UserManager.getInstance().logout();
        loginPrompt(detail).performClick();
        // (the sign-in before showed the login message, which the screen started first)
        Intent appLogin = waitFor(() -> {
            Intent started = shadowOf(detail).getNextStartedActivity();
            return started != null && LoginActivity.class.getName().equals(started.getComponent().getClassName()) ? started : null;
        });
        assertNotNull(appLogin);

        // signed in there, the fan is back on the match: the panel's sections fade back in as the SDK signs in
        Activity login = Robolectric.buildActivity(LoginActivity.class, appLogin).setup().get();
        ((EditText) login.findViewById(com.cymevio.taida.R.id.etUserName)).setText("13800001002");
        ((EditText) login.findViewById(com.cymevio.taida.R.id.etPassword)).setText("123456");
        login.findViewById(com.cymevio.taida.R.id.btLogin).performClick();
        assertTrue(waitFor(() -> UserSession.isLoggedIn() && !ActivityTracker.getInstance().isRegistering()));
        TokTv.showSocialPanel();
        Screens.idle(1000);
        View bar = Screens.draw(detail, "toktv-panel-after-login").findViewById(R.id.toktv_recentlistbar);
        Screens.shownText(bar, "Chats");
        Screens.shownText(bar, "Friends");
        assertEquals(View.VISIBLE, bar.findViewById(R.id.toktv_recentlistbar_section_recents).getVisibility());
        TokTvServers.clearIdentity(TokTv.IDENTITY_PROVIDER_ACCESS_TOKEN);
        UserManager.getInstance().logout();
    }

    private static CompetitionActivity openMatch(Context context) {
        LeagueCalendar match = RestClient.getInstance().getDataService().getScheduleByYear(2026, 1).toBlocking().first().tag.get(0);
        Intent intent = new Intent(context, CompetitionActivity.class).putExtra("LeagueCalendar", match);
        return Robolectric.buildActivity(CompetitionActivity.class, intent).setup().get();
    }

    /** The chats section the panel opens for a signed-out user, and its login button. */
    private static View loginPrompt(CompetitionActivity detail) throws Exception {
        TokTv.showSocialPanel();
        View chats = detail.getWindow().getDecorView().findViewById(R.id.toktv_recentlistbar_chats);
        assertTrue(waitFor(() -> chats.getVisibility() == View.VISIBLE));
        chats.performClick();
        Intent section = waitFor(() -> shadowOf(detail).getNextStartedActivity());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, section).setup().get();
        return waitFor(() -> main.findViewById(R.id.toktv_action_register));
    }
}
