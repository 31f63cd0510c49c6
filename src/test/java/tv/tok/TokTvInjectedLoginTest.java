package tv.tok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.tok.TokTvServers.waitFor;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cymevio.taida.entity.home.LeagueCalendar;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.activity.competition.CompetitionActivity;
import com.cymevio.taida.ui.activity.login.LoginActivity;
import com.cymevio.taida.util.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.tok.session.UserSession;
import tv.tok.ui.main.MainActivity;

/**
 * K3 on the match-detail screen: with the SDK signed out, the login prompt of the panel's chats
 * section goes through the app's injected auth handler, which signs the SDK in with the app's token,
 * or opens the app's login screen when the app has no valid session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRequestedOrientation.class)
public class TokTvInjectedLoginTest {

    @Test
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
        assertTrue(waitFor(() -> {
            Intent started = shadowOf(detail).getNextStartedActivity();
            return started != null && LoginActivity.class.getName().equals(started.getComponent().getClassName());
        }));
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
