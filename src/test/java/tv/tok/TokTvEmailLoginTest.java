package tv.tok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tv.tok.TokTvServers.waitFor;

import android.content.Context;
import android.widget.EditText;

import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import tv.tok.session.UserSession;
import tv.tok.ui.login.EmailLoginActivity;
import tv.tok.xmpp.TokTvClient;

/**
 * K3 in the SDK's own email screen against the stand-in servers: sign-up signs in; signing up
 * with a taken address switches to login, where the mailed password signs in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRequestedOrientation.class)
public class TokTvEmailLoginTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TokTvServers.use(context);
    }

    @After
    public void tearDown() throws Exception {
        TokTvServers.signOut(context);
    }

    @Test
    public void signUpSignsInAndATakenAddressLogsInWithTheMailedPassword() throws Exception {
        String address = "fan-" + UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
        EmailLoginActivity screen = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.toktv_email)).setText(address);
        screen.findViewById(R.id.toktv_action_register).performClick();
        assertTrue(waitFor(UserSession::isLoggedIn));
        assertTrue(waitFor(screen::isFinishing));

        TokTvServers.signOut(context);
        assertFalse(UserSession.isLoggedIn());

        EmailLoginActivity again = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.toktv_email)).setText(address);
        again.findViewById(R.id.toktv_action_register).performClick();
        assertTrue(waitFor(() -> ShadowToast.showedToast(
                context.getString(R.string.toktv_login_alert_registration_msg_conflict))));
        ((EditText) again.findViewById(R.id.toktv_password)).setText(TokTvServers.mailedPassword(address));
        again.findViewById(R.id.toktv_action_login).performClick();
        assertTrue(waitFor(UserSession::isLoggedIn));
        assertEquals(TokTvClient.escapeUsername(address) + "@" + TokTvServers.DOMAIN,
                UserSession.getCurrentUser().getJidWithoutResource());
    }
}
