package tv.tok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.tok.TokTvServers.waitFor;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.Date;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.tok.chat.Chat;
import tv.tok.chat.ChatManager;
import tv.tok.session.UserSession;
import tv.tok.ui.chat.ChatActivity;
import tv.tok.ui.main.MainActivity;
import tv.tok.user.User;
import tv.tok.user.UserManager;
import tv.tok.xmpp.chatmarkers.DisplayedElement;
import tv.tok.xmpp.extroster.RosterResult;

/**
 * K7: chat between the app's user (u1001, signed in through the app's login) and another phone's
 * SDK (u1002, a plain XMPP connection), on the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRequestedOrientation.class)
public class TokTvChatTest {

    private Context context;
    private ChatPeer peer;
    private User partner;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TokTvServers.use(context);
        // the app's login hands its token to the SDK
        com.cymevio.taida.UserSession.loggedIn("13800001001");
        assertTrue(waitFor(UserSession::isLoggedIn));
        peer = ChatPeer.signIn("13800001002");
        partner = UserManager.getUserByJid(context, peer.jid);
        friendWithChatCapabilities(partner);
    }

    @After
    public void tearDown() throws Exception {
        if (peer != null) peer.close();
        TokTv.clearUserIdentity(TokTv.IDENTITY_PROVIDER_ACCESS_TOKEN);
        waitFor(() -> !UserSession.isLoggedIn());
        com.cymevio.taida.UserSession.loggedOut();
    }

    /**
     * The partner as the extended roster (issue 12's part of jeeves) tells of a friend: their
     * client's chat capabilities decide what the chat offers.
     */
    static void friendWithChatCapabilities(User user) throws Exception {
        RosterResult roster = (RosterResult) PacketParserUtils.parseIQ(PacketParserUtils.getParserFor(
                "<iq type='result' id='r1'><query xmlns='toktv:protocol:extroster'><item jid='" + user.getJidWithoutResource()
                        + "' type='user'><name first='Si' last='Li' nick='laoqiumi'/><subscription value='both'/>"
                        + "<capabilities><capability name='chat'/><capability name='chat.ptt'/>"
                        + "<capability name='chat.sounds'/><capability name='chat.pictures'/></capabilities></item></query></iq>"));
        UserManager.updateRosterUser(RuntimeEnvironment.getApplication(), roster.getItems().get(0));
        assertTrue(waitFor(() -> user.hasCapability(User.Capability.CHAT_PICTURES)));
    }

    @Test
    public void textGoesBothWaysFromTheChatsListWithDisplayedMarkers() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("section", "chats").putExtra("showBack", true)).setup().get();

        Message incoming = new Message(UserSession.getCurrentUser().getJidWithoutResource(), Message.Type.chat);
        incoming.setBody("Hello from the stand");
        peer.send(incoming);

        // the chats list shows the new chat with one unread message
        RecyclerView list = waitFor(() -> {
            RecyclerView found = main.findViewById(R.id.toktv_list);
            return found != null && found.getChildCount() > 0 ? found : null;
        });
        assertNotNull(list);
        TextView badge = list.getChildAt(0).findViewById(R.id.toktv_badge);
        assertTrue(waitFor(() -> "1".equals(badge.getText().toString())));
        assertEquals("Hello from the stand", ((TextView) list.getChildAt(0).findViewById(R.id.toktv_message)).getText().toString());

        list.getChildAt(0).performClick();
        Intent started = waitFor(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, started).setup().get();

        // shown, so read: the sender gets the displayed marker of its message
        assertNotNull(peer.await(m -> {
            DisplayedElement displayed = m.getExtension("displayed", "urn:xmpp:chat-markers:0");
            return displayed != null && incoming.getStanzaId().equals(displayed.getId());
        }));
        Chat stored = ChatManager.getPrivateChat(context, partner, false);
        assertEquals(0, stored.getUnread());

        ((TextView) chat.findViewById(R.id.toktv_chat_text)).setText("Hello back");
        chat.findViewById(R.id.toktv_action_send).performClick();
        Message outgoing = peer.await(m -> "Hello back".equals(m.getBody()));
        assertNotNull(outgoing);
        tv.tok.chat.Message sent = waitFor(() -> {
            tv.tok.chat.Message last = ChatManager.getLastMessage(context, stored.getId());
            return last != null && last.getStatus() == tv.tok.chat.Message.Status.OK ? last : null;
        });
        assertEquals(outgoing.getStanzaId(), sent.getPid());
        assertEquals(tv.tok.chat.Message.Delivery.OUT_NO_ACK, sent.getDelivery());

        Message marker = new Message(UserSession.getCurrentUser().getJidWithoutResource(), Message.Type.chat);
        marker.addExtension(new DisplayedElement(sent.getPid()));
        peer.send(marker);
        assertTrue(waitFor(() -> ChatManager.getMessage(context, sent.getId()).getDelivery()
                == tv.tok.chat.Message.Delivery.OUT_DISPLAYED));
    }

    @Test
    public void messagesSentWhileSignedOutArriveWithTheirDelayStamps() throws Exception {
        String me = UserSession.getCurrentUser().getJidWithoutResource();
        TokTv.clearUserIdentity(TokTv.IDENTITY_PROVIDER_ACCESS_TOKEN);
        assertTrue(waitFor(() -> !UserSession.isLoggedIn()));

        Message offline = new Message(me, Message.Type.chat);
        offline.setBody("Sent while you were away");
        peer.send(offline);
        Date sentAt = new Date();
        Thread.sleep(2000);

        com.cymevio.taida.UserSession.loggedIn("13800001001");
        assertTrue(waitFor(UserSession::isLoggedIn));
        tv.tok.chat.Message stored = waitFor(() -> {
            Chat chat = ChatManager.getPrivateChat(context, partner, false);
            return chat != null ? ChatManager.getLastMessage(context, chat.getId()) : null;
        });
        assertNotNull(stored);
        assertEquals(offline.getStanzaId(), stored.getPid());
        // the server's stamp, not the time of arrival
        assertTrue(Math.abs(stored.getDate().getTime() - sentAt.getTime()) < 1500);
    }
}
