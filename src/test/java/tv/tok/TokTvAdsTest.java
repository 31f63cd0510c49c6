package tv.tok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.tok.TokTvServers.waitFor;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cymevio.taida.entity.home.LeagueCalendar;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.activity.competition.CompetitionActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import tv.tok.session.UserSession;
import tv.tok.ui.web.WebActivity;

/**
 * K12: the overlay's ads on the match-detail screen: jeeves sends an advertising#manual extension
 * (asked for through target/xmpp/advertising/requests), AdsManager loads the ad's details from the
 * backend stand-in and the overlay shows the banner, with its log#advertising events.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ShadowRequestedOrientation.class)
public class TokTvAdsTest {

    private static final Path ADVERTISING = Paths.get("target/xmpp/advertising");

    private CompetitionActivity detail;
    private String user;

    @Before
    public void setUp() throws Exception {
        TokTvServers.use(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        TokTvGroupPhotoTest.signIn("13800001002");
        user = UserSession.getCurrentUser().getJidWithoutResource();
        LeagueCalendar match = RestClient.getInstance().getDataService().getScheduleByYear(2026, 1).toBlocking().first().tag.get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompetitionActivity.class).putExtra("LeagueCalendar", match);
        detail = Robolectric.buildActivity(CompetitionActivity.class, intent).setup().get();
        View button = detail.getWindow().getDecorView().findViewById(R.id.toktv_button);
        assertTrue(waitFor(() -> button.getVisibility() == View.VISIBLE));
    }

    @After
    public void tearDown() throws Exception {
        TokTvServers.signOut(RuntimeEnvironment.getApplication());
        com.cymevio.taida.util.UserManager.getInstance().logout();
    }

    @Test
    public void bannerAdShowsAndItsTapOpensItsPage() throws Exception {
        requestAd("season-ticket-banner");
        assertTrue(waitFor(() -> events().contains("display season-ticket-banner")));
        View banner = waitFor(() -> shownAd());
        assertNotNull(banner);
        // the banner over the panel's place, across the screen at its picture's shape (640x200)
        com.cymevio.taida.ui.Screens.draw(detail, "toktv-ad");
        assertEquals(1080, com.cymevio.taida.ui.Screens.shown(banner).getWidth());
        assertEquals(338, banner.getHeight(), 2);
        int[] at = new int[2];
        banner.getLocationInWindow(at);
        assertTrue(at[1] > 0 && at[1] + banner.getHeight() <= 1920);

        banner.performClick();
        Intent page = waitFor(() -> started(WebActivity.class));
        assertEquals("https://club-backend.example/h5/advert/season-ticket.html", page.getStringExtra("url"));
        assertTrue(waitFor(() -> events().contains("click season-ticket-banner")));
    }

    @Test
    public void adsWhoseDetailsAreMissingOrInvalidAreNotShown() throws Exception {
        // no such ad on the server, and a banner without a display time
        requestAd("no-such-ad");
        requestAd("broken-banner");
        // jeeves took the requests; the SDK has its answers from the backend a moment later
        assertTrue(waitFor(() -> new java.io.File(ADVERTISING.resolve("requests").toString()).list().length == 0));
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertFalse(events().contains("no-such-ad"));
        assertFalse(events().contains("broken-banner"));
        assertEquals(null, shownAd());
    }

    /** Asks jeeves to send the ad to the signed-in user, as a run would. */
    private void requestAd(String id) throws Exception {
        Files.createDirectories(ADVERTISING.resolve("requests"));
        Path request = ADVERTISING.resolve("requests").resolve(UUID.randomUUID() + ".json");
        Path written = Files.write(request.resolveSibling("." + request.getFileName()),
                ("{\"to\": \"" + user + "\", \"id\": \"" + id + "\"}").getBytes(StandardCharsets.UTF_8));
        Files.move(written, request);
    }

    /** The ad events jeeves logged for the user ("event id" a line). */
    private String events() {
        try {
            Path events = ADVERTISING.resolve("events");
            List<String> lines = Files.exists(events) ? Files.readAllLines(events) : Collections.emptyList();
            String name = user.substring(0, user.indexOf('@'));
            StringBuilder mine = new StringBuilder();
            for (String line : lines) {
                if (line.startsWith(name + " ")) {
                    mine.append(line.substring(name.length() + 1)).append('\n');
                }
            }
            return mine.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The banner the overlay shows, or null. */
    private View shownAd() {
        return shownAd(detail.getWindow().getDecorView());
    }

    private static View shownAd(View view) {
        if (view.getId() == R.id.toktv_ad_iv && view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && view.isShown()) {
            return (View) view.getParent();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownAd(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private Intent started(Class<?> type) {
        Intent next;
        while ((next = shadowOf(detail).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }
}
