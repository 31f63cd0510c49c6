package tv.tok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.tok.TokTvServers.waitFor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.util.XmppStringUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import tv.tok.chat.Chat;
import tv.tok.chat.ChatManager;
import tv.tok.chat.GroupChatMember;
import tv.tok.session.UserSession;
import tv.tok.ui.chat.ChatActivity;
import tv.tok.ui.chatmanagement.GroupChatOptionsActivity;
import tv.tok.ui.chatmanagement.NewChatActivity;
import tv.tok.user.User;
import tv.tok.user.UserManager;

/**
 * K8: a group chat (MUC room on conference.localhost, bookmarked in private storage) made by the
 * app's user (u1001) with a friend (u1002, a plain XMPP connection), renamed, written to, left and
 * deleted, on the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRequestedOrientation.class)
public class TokTvGroupChatTest {

    private Context context;
    private ChatPeer peer;
    private ChatPeer fan;
    private User partner;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TokTvServers.use(context);
        TokTvChatTest.newProcessUserCache();
        com.cymevio.taida.UserSession.loggedIn("13800001001");
        assertTrue(waitFor(UserSession::isLoggedIn));
        peer = ChatPeer.signIn("13800001002");
        partner = UserManager.getUserByJid(context, peer.jid);
        TokTvChatTest.befriend(peer, partner);
    }

    @After
    public void tearDown() throws Exception {
        if (peer != null) peer.close();
        if (fan != null) fan.close();
        TokTv.clearUserIdentity(TokTv.IDENTITY_PROVIDER_ACCESS_TOKEN);
        waitFor(() -> !UserSession.isLoggedIn());
        com.cymevio.taida.UserSession.loggedOut();
    }

    /** NewChatActivity: new group, the friend picked, the subject; the new chat opens. */
    private ChatActivity createGroup(String subject) throws Exception {
        NewChatActivity newChat = Robolectric.buildActivity(NewChatActivity.class).setup().get();
        // each step's action shows its word: New group in its picture, Next and Create as the bar shows titles
        com.cymevio.taida.ui.Screens.draw(newChat, "toktv-newchat");
        TokTvChatTest.assertWord(TokTvChatTest.actionItem(newChat, 0), R.drawable.toktv_action_newgroupchat);
        shadowOf(newChat).clickMenuItem(1000);
        RecyclerView friends = newChat.findViewById(R.id.toktv_list);
        assertTrue(waitFor(() -> friends.getChildCount() == 1));
        friends.getChildAt(0).performClick();
        com.cymevio.taida.ui.Screens.draw(newChat, "toktv-newgroup-members");
        com.cymevio.taida.ui.Screens.shownText(newChat.findViewById(R.id.toktv_toolbar), "Next");
        shadowOf(newChat).clickMenuItem(1000);
        ((EditText) newChat.findViewById(R.id.toktv_subject)).setText(subject);
        com.cymevio.taida.ui.Screens.idle(100);
        com.cymevio.taida.ui.Screens.draw(newChat, "toktv-newgroup-subject");
        com.cymevio.taida.ui.Screens.shownText(newChat.findViewById(R.id.toktv_toolbar), "Create");
        shadowOf(newChat).clickMenuItem(1000);
        // (the login message the sign-in showed comes first)
        Intent started = waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next == null || ChatActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
        });
        assertNotNull(started);
        return Robolectric.buildActivity(ChatActivity.class, started).setup().get();
    }

    /** The friend accepts the invitation and joins the room with their account's name. */
    private MultiUserChat partnerJoins() throws Exception {
        Message invitation = peer.await(m -> MUCUser.from(m) != null && MUCUser.from(m).getInvite() != null);
        assertNotNull(invitation);
        MultiUserChat room = MultiUserChatManager.getInstanceFor(peer.connection).getMultiUserChat(invitation.getFrom());
        room.join(XmppStringUtils.parseLocalpart(peer.jid));
        return room;
    }

    private static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void groupIsCreatedWrittenToRenamedLeftAndDeleted() throws Exception {
        ChatActivity chat = createGroup("Match day");
        Chat group = ChatManager.getGroupChat(context, waitFor(() -> {
            java.util.List<Chat> chats = groups();
            return chats.isEmpty() ? null : chats.get(0).getGroupId();
        }), false);
        assertEquals("Match day", group.getGroupSubject());
        assertTrue(group.getGroupId().endsWith("@conference." + TokTvServers.DOMAIN));
        MultiUserChat room = partnerJoins();
        assertTrue(waitFor(() -> "Match day".equals(room.getSubject())));

        // both ways
        ((TextView) chat.findViewById(R.id.toktv_chat_text)).setText("Who's coming to the stadium?");
        chat.findViewById(R.id.toktv_action_send).performClick();
        assertNotNull(peer.await(m -> m.getType() == Message.Type.groupchat && "Who's coming to the stadium?".equals(m.getBody())));
        assertTrue(waitFor(() -> ChatManager.getLastMessage(context, group.getId()).getStatus() == tv.tok.chat.Message.Status.OK));
        room.sendMessage("Me!");
        assertTrue(waitFor(() -> {
            tv.tok.chat.Message last = ChatManager.getLastMessage(context, group.getId());
            return last.getDirection() == tv.tok.chat.Message.Direction.IN && partner.equals(last.getUser());
        }));

        // the options: both members listed, the friend sees the new subject
        GroupChatOptionsActivity options = Robolectric.buildActivity(GroupChatOptionsActivity.class,
                new Intent(context, GroupChatOptionsActivity.class).putExtra("chatId", group.getId())).setup().get();
        assertTrue(waitFor(() -> ChatManager.getGroupMembers(context, group.getId()).size() == 2));
        assertEquals(GroupChatMember.Role.MEMBER, ChatManager.getGroupMember(context, group.getId(), partner).getRole());
        // its action bar: Back, Add friend and More, each a picture that carries its word
        android.support.v7.widget.Toolbar bar = options.findViewById(R.id.toktv_toolbar);
        assertTrue(waitFor(() -> bar.getMenu().findItem(1000) != null));
        com.cymevio.taida.ui.Screens.draw(options, "toktv-groupchat-options");
        TokTvChatTest.assertBack(options);
        assertEquals(R.drawable.toktv_action_addfriend, shadowOf(bar.getMenu().findItem(1000).getIcon()).getCreatedFromResId());
        android.view.ViewGroup actions = null;
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof android.support.v7.widget.ActionMenuView) actions = (android.view.ViewGroup) bar.getChildAt(i);
        }
        com.cymevio.taida.ui.Screens.shown(actions.getChildAt(0));
        com.cymevio.taida.ui.Screens.shownImage(actions.getChildAt(actions.getChildCount() - 1), R.drawable.toktv_action_overflow);
        // another friend (a fan signed up by email, on their phone) added from the friends picker
        java.util.concurrent.atomic.AtomicReference<Object> registered = new java.util.concurrent.atomic.AtomicReference<>();
        tv.tok.xmpp.TokTvClient.getInstance().registerEmail("fan-" + java.util.UUID.randomUUID().toString().substring(0, 8)
                + "@mail.example", "Wu", "Zhao", TokTvSignInTest.callback(registered));
        tv.tok.xmpp.registrationemail.EmailRegistrationResult account =
                (tv.tok.xmpp.registrationemail.EmailRegistrationResult) waitFor(registered::get);
        User third = UserManager.getUserByJid(context, account.getJid());
        fan = ChatPeer.connect(account.getJid(), account.getPassword());
        TokTvChatTest.befriend(fan, third);
        shadowOf(options).clickMenuItem(1000);
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(options).getNextStartedActivityForResult();
        tv.tok.ui.chatmanagement.GroupChatAddFriendActivity picker =
                Robolectric.buildActivity(tv.tok.ui.chatmanagement.GroupChatAddFriendActivity.class, pick.intent).setup().get();
        RecyclerView people = picker.findViewById(R.id.toktv_list);
        assertTrue(waitFor(() -> people.getChildCount() == 2));
        // its search opens with the clear action, which shows its word
        shadowOf(picker).clickMenuItem(1000);
        com.cymevio.taida.ui.Screens.idle(100);
        com.cymevio.taida.ui.Screens.draw(picker, "toktv-groupchat-addfriend-search");
        TokTvChatTest.assertWord(TokTvChatTest.actionItem(picker, 0), R.drawable.toktv_action_clear);
        View wu = com.cymevio.taida.ui.Screens.findText(people.getChildAt(0), "Wu Zhao") != null ? people.getChildAt(0) : people.getChildAt(1);
        wu.performClick();
        assertTrue(picker.isFinishing());
        shadowOf(options).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        confirm();
        assertTrue(waitFor(() -> ChatManager.getGroupMember(context, group.getId(), third) != null));
        assertEquals(3, ChatManager.getGroupMembers(context, group.getId()).size());

        shadowOf(options).clickMenuItem(1001);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.toktv_subject)).setText("Derby day");
        confirm();
        assertNotNull(peer.await(m -> "Derby day".equals(m.getSubject())));
        assertTrue(waitFor(() -> "Derby day".equals(ChatManager.getChat(context, group.getId()).getGroupSubject())));

        // leave: the chat can no longer be written to, and the bookmark is gone
        shadowOf(options).clickMenuItem(1003);
        confirm();
        assertTrue(waitFor(() -> ChatManager.getChat(context, group.getId()).isGroupLeft()));
        assertTrue(waitFor(() -> chat.findViewById(R.id.toktv_chat_input).getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.toktv_chat_left).getVisibility());

        // a left group offers only its deletion
        shadowOf(options).clickMenuItem(1000);
        confirm();
        assertTrue(waitFor(() -> ChatManager.getChat(context, group.getId()) == null));
        assertTrue(waitFor(() -> chat.isFinishing() && options.isFinishing()));
    }

    @Test
    public void theFriendsGroupInvitesRenamesAndRemovesUsAndAMessageToTheLeftGroupFails() throws Exception {
        String me = UserSession.getCurrentUser().getJidWithoutResource();
        // the friend's SDK makes a persistent members-only room, as createRoom does, and invites us
        String roomJid = "away-" + java.util.UUID.randomUUID() + "@conference." + TokTvServers.DOMAIN;
        MultiUserChat room = MultiUserChatManager.getInstanceFor(peer.connection).getMultiUserChat(roomJid);
        room.create(XmppStringUtils.parseLocalpart(peer.jid));
        org.jivesoftware.smackx.xdata.Form form = room.getConfigurationForm().createAnswerForm();
        form.setAnswer("muc#roomconfig_persistentroom", true);
        form.setAnswer("muc#roomconfig_membersonly", true);
        room.sendConfigurationForm(form);
        room.changeSubject("Away end");
        room.grantMembership(me);
        room.invite(me, "Away end");

        // joined: the chat is there with the inviter's subject, both listed
        Chat group = waitFor(() -> ChatManager.getGroupChat(context, roomJid, false));
        assertNotNull(group);
        assertEquals("Away end", group.getGroupSubject());
        assertTrue(waitFor(() -> room.getOccupantsCount() == 2));
        // the members as the room lists them to a member
        assertTrue(waitFor(() -> ChatManager.getGroupMembers(context, group.getId()).size() == 2));
        assertEquals(GroupChatMember.Role.ADMIN, ChatManager.getGroupMember(context, group.getId(), partner).getRole());

        room.changeSubject("Away end, block C");
        assertTrue(waitFor(() -> "Away end, block C".equals(ChatManager.getChat(context, group.getId()).getGroupSubject())));

        // removed from the group by its owner: the chat is left
        room.revokeMembership(me);
        assertTrue(waitFor(() -> ChatManager.getChat(context, group.getId()).isGroupLeft()));

        // a message to the left group: the members-only room refuses us, and the message fails
        ChatManager.sendText(context, ChatManager.getChat(context, group.getId()), "Can I come back?");
        assertTrue(waitFor(() -> ChatManager.getLastMessage(context, group.getId()).getStatus() == tv.tok.chat.Message.Status.ERROR));
        assertFalse(peer.received(m -> "Can I come back?".equals(m.getBody())));
    }

    private java.util.List<Chat> groups() {
        java.util.List<Chat> groups = new java.util.ArrayList<>();
        android.database.Cursor cursor = ChatManager.getChatsLoader(context).loadInBackground();
        try {
            while (cursor.moveToNext()) {
                Chat chat = ChatManager.chatFromCursor(cursor);
                if (Chat.Type.GROUP.equals(chat.getType())) groups.add(chat);
            }
        } finally {
            cursor.close();
        }
        return groups;
    }
}
