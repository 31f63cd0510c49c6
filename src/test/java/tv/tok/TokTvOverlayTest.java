package tv.tok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.tok.TokTvServers.waitFor;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.cymevio.taida.entity.home.LeagueCalendar;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.activity.competition.CompetitionActivity;

import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.tok.session.UserSession;
import tv.tok.view.UserItemView;

/**
 * K2: the social overlay on the match-detail screen once the user is signed in: the button, the
 * panel's toggle, and Me/Chats/Friends opening the SDK's main screen on that section.
 */
@RunWith(RobolectricTestRunner.class)
public class TokTvOverlayTest {

    private Context context;

    @After
    public void tearDown() throws Exception {
        UserSession.logout(context, null);
        waitFor(() -> !UserSession.isLoggedIn());
    }

    @Test
    public void matchDetailShowsTheButtonAndThePanelOpensTheSections() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TokTvServers.use(context);
        TokTv.setUserIdentity(TokTv.IDENTITY_PROVIDER_EMAIL, "fan-" + UUID.randomUUID().toString().substring(0, 8) + "@mail.example");
        assertTrue(waitFor(UserSession::isLoggedIn));
        // the panel asks for the microphone when it first opens
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);

        LeagueCalendar match = RestClient.getInstance().getDataService().getScheduleByYear(2026, 1).toBlocking().first().tag.get(0);
        Intent intent = new Intent(context, CompetitionActivity.class).putExtra("LeagueCalendar", match);
        CompetitionActivity detail = Robolectric.buildActivity(CompetitionActivity.class, intent).setup().get();
        View decor = detail.getWindow().getDecorView();
        View button = decor.findViewById(R.id.toktv_button);
        assertTrue(waitFor(() -> button.getVisibility() == View.VISIBLE));

        // this screen's overlay (activities other tests left resumed keep theirs attached)
        OverlayView overlay = (OverlayView) button.getParent().getParent();
        button.performClick();
        assertTrue(waitFor(overlay::isPanelOpen));
        button.performClick();
        // the close waits for the opening animation to end first
        waitFor(() -> !overlay.isPanelOpen());
        assertTrue(waitFor(() -> !overlay.isPanelOpen()));
        TokTv.showSocialPanel();
        assertTrue(waitFor(overlay::isPanelOpen));

        assertSection(detail, decor.findViewById(R.id.toktv_recentlistbar_chats), "chats");
        assertSection(detail, decor.findViewById(R.id.toktv_recentlistbar_friends), "friends");
        assertSection(detail, findMe(decor), "me");
    }

    private static void assertSection(CompetitionActivity detail, View item, String section) throws Exception {
        assertNotNull(item);
        item.performClick();
        Intent started = waitFor(() -> shadowOf(detail).getNextStartedActivity());
        assertEquals(tv.tok.ui.main.MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(section, started.getStringExtra("section"));
    }

    private static View findMe(View view) {
        if (view instanceof UserItemView) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findMe(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }
}
