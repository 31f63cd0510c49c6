package tv.tok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static tv.tok.TokTvServers.waitFor;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.tok.session.Account;
import tv.tok.session.UserSession;
import tv.tok.user.UserManager;

/**
 * K13's avatar: the picture saved in "Me" goes to the service, which uploads it to the club backend
 * stand-in and hands its URL to the friends (u1001 in the app, u1002 on a plain connection, as in
 * TokTvFriendsTest). A class of its own: once the picture is stored, image views of later tests
 * would load it, which Robolectric's image decoder cannot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRequestedOrientation.class)
public class TokTvAvatarTest {

    private static final String ME = "club-u1001@" + TokTvServers.DOMAIN;

    private Context context;
    private XMPPTCPConnection friend;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TokTvServers.use(context);
        Account friendAccount = TokTvFriendsTest.signIn("13800001002", "club-u1002@" + TokTvServers.DOMAIN);
        TokTvFriendsTest.signOut();
        TokTvFriendsTest.signIn("13800001001", ME);
        friend = TokTvFriendsTest.connect(friendAccount);
    }

    @After
    public void tearDown() throws Exception {
        if (friend != null) {
            friend.disconnect();
        }
        TokTvFriendsTest.signOut();
    }

    @Test
    public void avatarSavedInMeIsUploadedAndFriendsGetIt() throws Exception {
        Roster.getInstanceFor(friend).createEntry(ME, null, null);
        // both friends once the server made it mutual and our side approved
        assertNotNull(waitFor(this::extRosterItemOrNull));

        // what EditPhotoActivity hands MeFragment, which saves it through UserManager.uploadProfile
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        AtomicReference<Object> saved = new AtomicReference<>();
        UserManager.uploadProfile(context, null, null, "津门球迷", jpeg.toByteArray(), TokTvSignInTest.callback(saved));
        assertEquals("ok", waitFor(saved::get));

        String url = waitFor(() -> {
            try {
                tv.tok.xmpp.extroster.ExtRosterUser me = (tv.tok.xmpp.extroster.ExtRosterUser) TokTvFriendsTest.extRosterItem(friend, ME);
                return me != null ? me.getAvatarUrl() : null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertNotNull(url);
        java.net.HttpURLConnection picture = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        assertEquals(200, picture.getResponseCode());
        assertEquals("image/jpeg", picture.getContentType());
    }

    /** Our item in the friend's extended roster, once we are friends. */
    private tv.tok.xmpp.extroster.RosterItem extRosterItemOrNull() {
        try {
            return TokTvFriendsTest.extRosterItem(friend, ME);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
