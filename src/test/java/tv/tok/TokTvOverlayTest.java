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
import android.widget.TextView;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.cymevio.taida.ui.Screens;

import tv.tok.session.UserSession;
import tv.tok.view.UserItemView;

/**
 * K2: the social overlay on the match-detail screen once the user is signed in: the button, the
 * panel's toggle, and Me/Chats/Friends opening the SDK's main screen on that section.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ShadowGraphicsCamera.class)
public class TokTvOverlayTest {

    private Context context;

    @After
    public void tearDown() throws Exception {
        TokTvServers.signOut(context);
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
        // the panel opens at once: a close asked 0.4 s later (it waits for the opening to end) is done 0.4 s on
        Screens.idle(400);
        button.performClick();
        Screens.idle(400);
        assertFalse(overlay.isPanelOpen());
        TokTv.showSocialPanel();
        assertTrue(waitFor(overlay::isPanelOpen));
        // the panel as the user sees it: the carousel's selfie item and sounds with their icons, the sections
        ViewGroup carousel = (ViewGroup) ((ViewGroup) decor.findViewById(R.id.toktv_carousel)).getChildAt(0);
        assertTrue(waitFor(() -> carousel.getChildCount() > 2));
        Screens.idle(3500);
        Screens.draw(detail, "toktv-panel");
        Screens.readable(overlay);
        // the TokTv button (the panel's handle) shows its word
        TokTvChatTest.assertWord(button.findViewById(R.id.toktv_button_icon), R.drawable.toktv_button_style_1);
        // the bar's buttons show their words, and the signed-in user's name reads on the dark bar
        View bar = decor.findViewById(R.id.toktv_recentlistbar);
        Screens.shownText(bar, "Chats");
        Screens.shownText(bar, "Friends");
        TextView name = Screens.shownText(findMe(decor), "fan-");
        assertEquals(context.getColor(R.color.toktv_recentlistbar_fg), name.getCurrentTextColor());
        for (int i = 0; i < carousel.getChildCount(); i++) {
            android.widget.ImageView icon = findIcon(Screens.shown(carousel.getChildAt(i)));
            assertNotNull(Screens.shown(icon).getDrawable());
        }
        // the selfie item (the last) shows its picture's word, with room for it inside its disc
        android.widget.ImageView selfie = (android.widget.ImageView) ((ViewGroup) carousel.getChildAt(carousel.getChildCount() - 1)).getChildAt(1);
        TokTvChatTest.assertWord(selfie, R.drawable.toktv_action_camera);
        assertTrue(selfie.getWidth() - selfie.getPaddingLeft() - selfie.getPaddingRight() > 0);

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

    private static android.widget.ImageView findIcon(View view) {
        if (view instanceof android.widget.ImageView) return (android.widget.ImageView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.widget.ImageView found = findIcon(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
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
