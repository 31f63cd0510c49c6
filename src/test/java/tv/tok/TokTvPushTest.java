package tv.tok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.tok.TokTvServers.waitFor;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.tok.session.UserSession;
import tv.tok.ui.conference.RingtoneService;

/**
 * K4: push. The app's Umeng message handler hands a push's extras to TokTv.onPushReceived; the SDK
 * passes them to TokTvPushManagerService, which shows a message's notification when the app is not
 * in front and rings for a call invite. The device token Umeng gives the app is registered with
 * jeeves (device#token). Umeng's part (a token, a push) is played here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRequestedOrientation.class)
public class TokTvPushTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TokTvServers.use(app);
        TokTvChatTest.newProcessUserCache();
        com.cymevio.taida.UserSession.loggedIn("13800001001");
        assertTrue(waitFor(UserSession::isLoggedIn));
        // Android binds the SDK to its push service
        TokTvPushManagerService service = Robolectric.setupService(TokTvPushManagerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TokTvPushManagerService.class),
                service.onBind(new Intent(app, TokTvPushManagerService.class)));
    }

    @After
    public void tearDown() throws Exception {
        TokTv.clearUserIdentity(TokTv.IDENTITY_PROVIDER_ACCESS_TOKEN);
        waitFor(() -> !UserSession.isLoggedIn());
        com.cymevio.taida.UserSession.loggedOut();
    }

    /** Umeng hands the push with the payload in its extras to the app's message handler, on its worker thread. */
    private void push(String type, String to, String body) throws Exception {
        JSONObject extras = new JSONObject().put("type", type).put("message", "{\"aps\":{" + (to != null ? "\"to\":\"" + to + "\"," : "")
                + "\"sound\":\"default\",\"alert\":{\"body\":\"" + body + "\"}}}");
        UMessage message = new UMessage(new JSONObject().put("msg_id", "m1").put("display_type", UMessage.DISPLAY_TYPE_CUSTOM)
                .put("body", new JSONObject()).put("extra", extras));
        Thread receiver = new Thread(() -> PushAgent.getInstance(app).getMessageHandler().handleMessage(app, message));
        receiver.start();
        while (receiver.isAlive()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            receiver.join(50);
        }
    }

    private int notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
    }

    @Test
    public void deviceTokenIsRegisteredAndAMessagePushShowsItsNotification() throws Exception {
        PushAgent.getInstance(app).getRegisterCallback().onSuccess("umeng-token-1001");
        // jeeves keeps the account's tokens (prosody's store of the jeeves component)
        String account = UserSession.getCurrentUser().getEscapedUsername().replace("-", "%2d");
        Path stored = Paths.get("target/xmpp/data/jeeves%2elocalhost/toktv_devices/" + account + ".dat");
        assertTrue(waitFor(() -> Files.exists(stored) && read(stored).contains("umeng-token-1001")));

        // the app is not in front
        assertEquals(null, ActivityTracker.getInstance().getCurrentActivity());
        push("message", UserSession.getCurrentUser().getJidWithoutResource(), "Si Li: see you at the gate");
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Si Li: see you at the gate", shadowOf(shown).getContentText().toString());
        assertNotNull(shown.contentIntent);
    }

    @Test
    public void aPushForAnotherUserOrWithTheAppInFrontShowsNothing() throws Exception {
        push("message", "club-u1002@localhost", "not for you");
        assertEquals(0, notifications());

        org.robolectric.android.controller.ActivityController<tv.tok.ui.me.AboutActivity> front =
                Robolectric.buildActivity(tv.tok.ui.me.AboutActivity.class).setup();
        assertEquals(front.get(), ActivityTracker.getInstance().getCurrentActivity());
        push("message", null, "you are looking already");
        assertEquals(0, notifications());
        front.pause().stop().destroy();
    }

    @Test
    public void anInvitePushRings() throws Exception {
        // calls (and their ringtone) need the native call engine of the device's ABI
        AppGlobals.talkSupported = true;
        try {
            push("invite", UserSession.getCurrentUser().getUsername(), "Si Li calls");
            Intent started;
            do {
                started = shadowOf(app).getNextStartedService();
            } while (started != null && !RingtoneService.class.getName().equals(started.getComponent().getClassName()));
            assertNotNull(started);
        } finally {
            AppGlobals.talkSupported = false;
        }
    }

    private static String read(Path file) {
        try {
            return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return "";
        }
    }
}
