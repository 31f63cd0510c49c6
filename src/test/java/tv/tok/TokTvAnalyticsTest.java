package tv.tok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.tok.TokTvServers.waitFor;

import android.content.Context;
import android.widget.EditText;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.tok.ui.login.EmailLoginActivity;

/**
 * K15: an event reaches the host's receiver, the analytics tracker and the PW tracker (the backend
 * stand-in writes the hits it takes to target/backend/analytics.txt).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRequestedOrientation.class)
public class TokTvAnalyticsTest {

    private static final Path HITS = Paths.get("target/backend/analytics.txt");

    @Test
    public void anEventReachesTheHostAndBothTrackers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TokTvServers.use(context);
        List<String> received = new ArrayList<>();
        TokTv.setAnalyticsEventsReceiver(new TokTvAnalyticsEventsReceiver() {
            @Override
            public void trackEvent(Context context, String category, String action, String label, Long value) {
                received.add(category + "/" + action);
            }
        });

        EmailLoginActivity screen = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.toktv_email)).setText("nobody@mail.example");
        screen.findViewById(R.id.toktv_forgot_password).performClick();
        assertEquals(List.of("User/Recover Password"), received);

        // this install's hits: the SDK's start (never handed to the host) and the event
        String gaClient = "cid=" + AppGlobals.getPreferences(context).getString("gaClientId", null);
        String pwClient = "_id=" + AppGlobals.getPreferences(context).getString("pwClientId", null);
        assertTrue(waitFor(() -> hits("ga " , gaClient).contains("ec=User&ea=Recover+Password")));
        assertTrue(waitFor(() -> hits("pw ", pwClient).contains("e_a=Recover+Password")));
        assertTrue(hits("ga ", gaClient).contains("ec=SDK&ea=init"));
        assertTrue(hits("pw ", pwClient).contains("e_c=SDK"));
    }

    private static String hits(String service, String client) {
        try {
            return Files.readAllLines(HITS).stream().filter(line -> line.startsWith(service) && line.contains(client))
                    .collect(Collectors.joining("\n"));
        } catch (java.io.IOException none) {
            return "";
        }
    }
}
