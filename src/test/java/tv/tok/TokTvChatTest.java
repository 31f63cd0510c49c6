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
import tv.tok.sound.SoundPreloader;
import tv.tok.ui.chat.ChatActivity;
import tv.tok.ui.main.MainActivity;
import tv.tok.user.User;
import tv.tok.user.UserManager;
import tv.tok.util.MultipartUploader;
import tv.tok.xmpp.b.AttachmentExtension;
import tv.tok.xmpp.chatmarkers.DisplayedElement;
import tv.tok.xmpp.token.TokenRequest;
import tv.tok.xmpp.token.TokenResult;

/**
 * K7: chat between the app's user (u1001, signed in through the app's login) and another phone's
 * SDK (u1002, a plain XMPP connection), on the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = { ShadowRequestedOrientation.class, ShadowMediaScanner.class, ShadowMicrophone.class })
public class TokTvChatTest {

    private Context context;
    private ChatPeer peer;
    private User partner;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TokTvServers.use(context);
        newProcessUserCache();
        // the app's login hands its token to the SDK
        com.cymevio.taida.UserSession.loggedIn("13800001001");
        assertTrue(waitFor(UserSession::isLoggedIn));
        peer = ChatPeer.signIn("13800001002");
        partner = UserManager.getUserByJid(context, peer.jid);
        befriend(peer, partner);
        // what the server kept for us from the other tests arrives with the sign-in: the chat starts empty
        idle(2000);
        Chat left = ChatManager.getPrivateChat(context, partner, false);
        if (left != null) {
            ChatManager.deleteChat(context, left, null);
            assertTrue(waitFor(() -> ChatManager.getPrivateChat(context, partner, false) == null));
        }
    }

    /** Runs the main looper for a while, the servers answering meanwhile. */
    static void idle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 100) {
            Thread.sleep(50);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    @After
    public void tearDown() throws Exception {
        if (peer != null) peer.close();
        TokTvServers.clearIdentity(TokTv.IDENTITY_PROVIDER_ACCESS_TOKEN);
        com.cymevio.taida.UserSession.loggedOut();
    }

    /**
     * Each test starts the app afresh, with a new database: the SDK's cache of users, which a new
     * process would start without, is emptied too.
     */
    static void newProcessUserCache() throws Exception {
        java.lang.reflect.Field users = UserManager.class.getDeclaredField("usersByJid");
        users.setAccessible(true);
        synchronized (users.get(null)) {
            ((java.util.Map<?, ?>) users.get(null)).clear();
        }
    }

    /**
     * The partner asks us to be friends from their phone: once both are friends, the SDK has what the
     * service tells of them, with the chat capabilities their client told it, which decide what the chat offers.
     */
    static void befriend(ChatPeer peer, User user) throws Exception {
        peer.befriend(UserSession.getCurrentUser().getJidWithoutResource());
        java.util.function.Supplier<Boolean> friends = () -> user.getFriendStatus() == User.FriendStatus.BOTH
                && user.hasCapability(User.Capability.CHAT_PICTURES);
        assertTrue(waitFor(friends) || waitFor(friends));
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
        // the new-chat button shows its word
        com.cymevio.taida.ui.Screens.draw(main, "toktv-chats");
        assertWord(main.findViewById(R.id.toktv_fab), R.drawable.toktv_action_compose);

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
            tv.tok.chat.Message stanza = message(stored.getId(), outgoing.getStanzaId());
            return stanza != null && stanza.getStatus() == tv.tok.chat.Message.Status.OK ? stanza : null;
        });
        assertNotNull(sent);
        assertEquals(tv.tok.chat.Message.Delivery.OUT_NO_ACK, sent.getDelivery());

        Message marker = new Message(UserSession.getCurrentUser().getJidWithoutResource(), Message.Type.chat);
        marker.addExtension(new DisplayedElement(sent.getPid()));
        peer.send(marker);
        assertTrue(waitFor(() -> ChatManager.getMessage(context, sent.getId()).getDelivery()
                == tv.tok.chat.Message.Delivery.OUT_DISPLAYED));

        // the message's details (long press, "details") list when the partner saw it
        android.widget.ListView messages = chat.findViewById(R.id.toktv_list);
        assertTrue(waitFor(() -> messages.getChildCount() == 2));
        com.cymevio.taida.ui.Screens.draw(chat, "toktv-chat");
        com.cymevio.taida.ui.Screens.readable(chat.getWindow().getDecorView());
        com.cymevio.taida.ui.Screens.shownText(messages, "Hello from the stand");
        com.cymevio.taida.ui.Screens.shownText(messages, "Hello back");
        // the buttons show their words: the back button in its picture, the input bar's in their layout
        assertBack(chat);
        for (String word : new String[] {"Attach", "Hold to talk", "Send"}) {
            com.cymevio.taida.ui.Screens.shownText(chat.findViewById(R.id.toktv_chat_input), word);
        }
        messages.getChildAt(1).performLongClick();
        shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent details = shadowOf(chat).getNextStartedActivity();
        assertEquals(tv.tok.ui.chat.MessageActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(sent.getId(), details.getIntExtra("messageId", -1));
        tv.tok.ui.chat.MessageActivity info = Robolectric.buildActivity(tv.tok.ui.chat.MessageActivity.class, details).setup().get();
        android.widget.LinearLayout sections = info.findViewById(R.id.toktv_chat_message_sections);
        RecyclerView readers = waitFor(() -> {
            for (int i = 0; i < sections.getChildCount(); i++) {
                android.view.View section = sections.getChildAt(i);
                if (section.getVisibility() == android.view.View.VISIBLE && section instanceof android.view.ViewGroup) {
                    for (int j = 0; j < ((android.view.ViewGroup) section).getChildCount(); j++) {
                        android.view.View child = ((android.view.ViewGroup) section).getChildAt(j);
                        if (child instanceof RecyclerView && ((RecyclerView) child).getAdapter().getItemCount() == 1) return (RecyclerView) child;
                    }
                }
            }
            return null;
        });
        assertNotNull(readers);
        com.cymevio.taida.ui.Screens.draw(info, "toktv-chat-message");
        com.cymevio.taida.ui.Screens.readable(info.getWindow().getDecorView());
    }

    /** The toolbar's back button, shown with its picture, which carries its word. */
    static void assertBack(android.app.Activity screen) {
        android.view.ViewGroup bar = screen.findViewById(R.id.toktv_toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof android.widget.ImageButton) {
                com.cymevio.taida.ui.Screens.shownImage(bar.getChildAt(i), R.drawable.toktv_action_back);
                return;
            }
        }
        throw new AssertionError("no back button");
    }

    /**
     * The view is shown with the resource's picture (an image's, or an action bar item's icon), and the picture
     * carries a word: it is not one solid placeholder colour.
     */
    static void assertWord(android.view.View view, int drawable) {
        if (view instanceof android.widget.ImageView) {
            com.cymevio.taida.ui.Screens.shownImage(view, drawable);
        } else {
            com.cymevio.taida.ui.Screens.showsWord(view, com.cymevio.taida.ui.Screens.shown((TextView) view).getCompoundDrawables()[0], drawable);
        }
    }

    /** The toolbar's action item at the index, as the bar shows it. */
    static android.view.View actionItem(android.app.Activity screen, int index) {
        android.view.ViewGroup bar = screen.findViewById(R.id.toktv_toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof android.support.v7.widget.ActionMenuView) {
                return ((android.view.ViewGroup) bar.getChildAt(i)).getChildAt(index);
            }
        }
        throw new AssertionError("no action items");
    }

    /** The private chat with the user, built as ChatActivity.start(context, user) starts it. */
    static ChatActivity openChat(User user) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ChatActivity.class).putExtra("chatId", ChatManager.getPrivateChat(app, user, true).getId());
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /** The upload ticket jeeves gives the peer, and the upload of the file with it. */
    static String upload(ChatPeer peer, String user, byte[] file, String name, String type) throws Exception {
        TokenResult ticket = (TokenResult) peer.connection.createPacketCollectorAndSend(new TokenRequest()).nextResultOrThrow();
        java.util.Properties fields = new java.util.Properties();
        fields.setProperty("user", user);
        fields.setProperty("token", ticket.getToken());
        String reply = MultipartUploader.postMultipart(ticket.getServerUrl(), fields, name, type, file);
        return new org.json.JSONObject(reply).getString("url");
    }

    /** The stored message of the chat with the stanza id, or null. */
    static tv.tok.chat.Message message(int chatId, String pid) {
        android.database.Cursor cursor = ChatManager.getMessagesLoader(RuntimeEnvironment.getApplication(), chatId, 200).loadInBackground();
        try {
            while (cursor.moveToNext()) {
                tv.tok.chat.Message message = ChatManager.messageFromCursor(cursor);
                if (pid.equals(message.getPid())) return message;
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    static byte[] download(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void picturesGoBothWaysThroughTheUploadServer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Gallery.install(context);
        ChatActivity chat = openChat(partner);

        // attach, pick from the gallery
        Intent pick = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*");
        android.content.pm.ResolveInfo gallery = new android.content.pm.ResolveInfo();
        gallery.activityInfo = new android.content.pm.ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(pick, gallery);
        chat.findViewById(R.id.toktv_action_attach).performClick();
        chat.findViewById(R.id.toktv_view_chat_attachmentpanel_action_gallery).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(1002, chooser.requestCode);
        shadowOf(chat).receiveResult(chooser.intent, android.app.Activity.RESULT_OK, new Intent().setData(Gallery.PICTURE));

        // uploaded with a ticket and sent as the attachment's URL, which serves the picture
        Message received = peer.await(m -> m.getExtension("attachment", "toktv:protocol:attachments") != null);
        assertNotNull(received);
        AttachmentExtension.ImageAttachment image = (AttachmentExtension.ImageAttachment)
                ((AttachmentExtension) received.getExtension("attachment", "toktv:protocol:attachments")).getAttachment();
        // scaled to fit 600 px
        assertEquals(600, image.getWidth());
        assertEquals(450, image.getHeight());
        assertTrue(download(image.getSource()).length > 0);
        Chat stored = ChatManager.getPrivateChat(context, partner, false);
        assertTrue(waitFor(() -> message(stored.getId(), received.getStanzaId()).getStatus() == tv.tok.chat.Message.Status.OK));

        // the partner's picture is downloaded into the pictures folder
        byte[] jpeg = java.nio.file.Files.readAllBytes(Gallery.write(context.getCacheDir()).toPath());
        String url = upload(peer, org.jxmpp.util.XmppStringUtils.parseLocalpart(peer.jid), jpeg, "stand.jpg", "image/jpeg");
        Message picture = new Message(UserSession.getCurrentUser().getJidWithoutResource(), Message.Type.chat);
        picture.setBody(url);
        picture.addExtension(new AttachmentExtension(new AttachmentExtension.ImageAttachment(url, null, Gallery.WIDTH, Gallery.HEIGHT, null)));
        peer.send(picture);
        tv.tok.chat.Message saved = waitFor(() -> {
            tv.tok.chat.Message theirs = message(stored.getId(), picture.getStanzaId());
            return theirs != null && theirs.getStatus() == tv.tok.chat.Message.Status.OK ? theirs : null;
        });
        assertNotNull(saved);
        String local = ((tv.tok.chat.Message.Content.PictureContent) saved.getContent()).getLocalUrl();
        assertTrue(new java.io.File(android.net.Uri.parse(local).getPath()).length() == jpeg.length);
    }

    @Test
    public void soundboardSoundsAndVoiceMessagesGoBothWays() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // the sound set jeeves gives at sign-in, downloaded
        assertTrue(waitFor(() -> SoundPreloader.getSounds().length == 2));
        ChatActivity chat = openChat(partner);
        Chat stored = ChatManager.getPrivateChat(context, partner, false);

        chat.findViewById(R.id.toktv_action_attach).performClick();
        RecyclerView sounds = chat.findViewById(R.id.toktv_view_chat_attachmentpanel_sounds);
        assertTrue(waitFor(() -> sounds.getChildCount() > 0));
        // the strip shows each sound's icon whole
        com.cymevio.taida.ui.Screens.draw(chat, "toktv-chat-attachments");
        com.cymevio.taida.ui.Screens.readable(chat.getWindow().getDecorView());
        for (String word : new String[] {"Camera", "Gallery", "Close"}) {
            com.cymevio.taida.ui.Screens.shownText(chat.findViewById(R.id.toktv_chat_attachmentpanel_container), word);
        }
        android.widget.ImageView icon = com.cymevio.taida.ui.Screens.shown(sounds.getChildAt(0).findViewById(R.id.toktv_icon));
        assertNotNull(icon.getDrawable());
        assertTrue(sounds.getHeight() >= sounds.getChildAt(0).getHeight());
        sounds.getChildAt(0).performClick();
        Message sound = peer.await(m -> attachment(m) instanceof AttachmentExtension.SoundAttachment);
        assertNotNull(sound);
        String soundUrl = ((AttachmentExtension.SoundAttachment) attachment(sound)).getSoundUrl();
        assertTrue(soundUrl.endsWith(".wav"));
        assertTrue(download(soundUrl).length > 0);

        // push to talk: held for 2.5 s, kept, sent
        android.view.View ptt = chat.findViewById(R.id.toktv_action_ptt);
        ptt.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2500));
        ptt.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        // the kept clip: its bars and Play in the recorder, and Discard in place of Hold to talk
        com.cymevio.taida.ui.Screens.draw(chat, "toktv-chat-recorded");
        com.cymevio.taida.ui.Screens.shownText(chat.findViewById(R.id.toktv_chat_input), "Discard");
        chat.findViewById(R.id.toktv_action_send).performClick();
        Message voice = peer.await(m -> attachment(m) instanceof AttachmentExtension.AudioAttachment);
        assertNotNull(voice);
        AttachmentExtension.AudioAttachment audio = (AttachmentExtension.AudioAttachment) attachment(voice);
        assertTrue(audio.getLength() >= 2000);
        org.junit.Assert.assertArrayEquals(ShadowMicrophone.CLIP, download(audio.getSourceUrl()));

        // the partner's sound and voice message
        Message partnerSound = new Message(UserSession.getCurrentUser().getJidWithoutResource(), Message.Type.chat);
        partnerSound.addExtension(new AttachmentExtension(new AttachmentExtension.SoundAttachment("Whistle", "Club",
                "https://club-backend.example/images/sound-whistle.png", "https://club-backend.example/images/sound-whistle.wav")));
        peer.send(partnerSound);
        tv.tok.chat.Message storedSound = waitFor(() -> message(stored.getId(), partnerSound.getStanzaId()));
        assertEquals("https://club-backend.example/images/sound-whistle.wav",
                ((tv.tok.chat.Message.Content.SoundContent) storedSound.getContent()).getSoundUrl());

        byte[] clip = "a chant from the other stand".getBytes();
        String url = upload(peer, org.jxmpp.util.XmppStringUtils.parseLocalpart(peer.jid), clip, "rec.m4a", "audio/mp4");
        Message partnerVoice = new Message(UserSession.getCurrentUser().getJidWithoutResource(), Message.Type.chat);
        partnerVoice.addExtension(new AttachmentExtension(new AttachmentExtension.AudioAttachment(url, "audio/mp4", 3000)));
        peer.send(partnerVoice);
        tv.tok.chat.Message storedVoice = waitFor(() -> {
            tv.tok.chat.Message received = message(stored.getId(), partnerVoice.getStanzaId());
            return received != null && received.getStatus() == tv.tok.chat.Message.Status.OK ? received : null;
        });
        assertNotNull(storedVoice);
        String local = ((tv.tok.chat.Message.Content.MessageAudioContent) storedVoice.getContent()).getLocalPath();
        org.junit.Assert.assertArrayEquals(clip, java.nio.file.Files.readAllBytes(new java.io.File(local).toPath()));

        // the partner's voice message shows Play, and Stop while it plays
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(local),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        android.widget.ListView messages = chat.findViewById(R.id.toktv_list);
        assertTrue(waitFor(() -> messages.getAdapter().getCount() == 4));
        com.cymevio.taida.ui.Screens.draw(chat, "toktv-chat-voice");
        android.view.View last = messages.getChildAt(messages.getChildCount() - 1);
        // (its cell may still be ending the download)
        assertTrue(waitFor(() -> last.findViewById(R.id.toktv_chat_attachment_audio_play).getVisibility() == android.view.View.VISIBLE));
        com.cymevio.taida.ui.Screens.draw(chat, "toktv-chat-voice");
        android.widget.ImageView play = com.cymevio.taida.ui.Screens.shownImage(last.findViewById(R.id.toktv_chat_attachment_audio_play), R.drawable.toktv_chat_play);
        // its word inside the ring: the picture within the square the circle holds
        assertTrue(play.getWidth() - play.getPaddingLeft() - play.getPaddingRight() <= play.getWidth() / Math.sqrt(2));
        play.performClick();
        android.widget.ImageView stop = last.findViewById(R.id.toktv_chat_attachment_audio_stop);
        assertTrue(waitFor(stop::isShown));
        com.cymevio.taida.ui.Screens.draw(chat, "toktv-chat-voice-playing");
        com.cymevio.taida.ui.Screens.shownImage(stop, R.drawable.toktv_chat_stop);
        stop.performClick();
        assertTrue(waitFor(play::isShown));

        // a sound whose files are gone offers its download again, with its word
        Message lostSound = new Message(UserSession.getCurrentUser().getJidWithoutResource(), Message.Type.chat);
        lostSound.addExtension(new AttachmentExtension(new AttachmentExtension.SoundAttachment("Horn", "Club",
                "https://club-backend.example/images/sound-gone.png", "https://club-backend.example/images/sound-gone.wav")));
        peer.send(lostSound);
        assertTrue(waitFor(() -> messages.getAdapter().getCount() == 5));
        com.cymevio.taida.ui.Screens.draw(chat, "toktv-chat-sound-gone");
        android.view.View download = messages.getChildAt(messages.getChildCount() - 1).findViewById(R.id.toktv_chat_attachment_sound_download);
        assertTrue(waitFor(download::isShown));
        assertWord(download, R.drawable.toktv_chat_download);
    }

    private static AttachmentExtension.AttachmentBase attachment(Message message) {
        AttachmentExtension extension = message.getExtension("attachment", "toktv:protocol:attachments");
        return extension != null ? extension.getAttachment() : null;
    }

    @Test
    public void uploadNeedsATicketOfTheUserNotUsedYet() throws Exception {
        byte[] file = { 1, 2, 3 };
        String user = org.jxmpp.util.XmppStringUtils.parseLocalpart(peer.jid);
        TokenResult ticket = (TokenResult) peer.connection.createPacketCollectorAndSend(new TokenRequest()).nextResultOrThrow();
        java.util.Properties fields = new java.util.Properties();
        fields.setProperty("user", user);
        fields.setProperty("token", "made-up");
        assertRefused(ticket.getServerUrl(), fields, file);
        // another user's ticket
        fields.setProperty("user", UserSession.getCurrentUser().getEscapedUsername());
        fields.setProperty("token", ticket.getToken());
        assertRefused(ticket.getServerUrl(), fields, file);

        fields.setProperty("user", user);
        String url = new org.json.JSONObject(MultipartUploader.postMultipart(ticket.getServerUrl(), fields, "a.bin", null, file))
                .getString("url");
        assertEquals(3, download(url).length);
        // used already
        assertRefused(ticket.getServerUrl(), fields, file);
    }

    private static void assertRefused(String url, java.util.Properties fields, byte[] file) throws Exception {
        try {
            MultipartUploader.postMultipart(url, fields, "a.bin", null, file);
            org.junit.Assert.fail("upload taken");
        } catch (java.io.IOException refused) {
            assertEquals("HTTP server response code 403", refused.getMessage());
        }
    }

    @Test
    public void aGroupMessageIsDisplayedOnceEveryOtherMemberSawIt() throws Exception {
        // a group of three: us, the partner and another fan
        Chat group = ChatManager.getGroupChat(context, "kickoff-" + System.nanoTime() + "@conference." + TokTvServers.DOMAIN, true);
        User other = UserManager.getUserByUsername(context, "fan-other");
        ChatManager.setMemberRole(context, group.getGroupId(), UserSession.getCurrentUser(), tv.tok.chat.GroupChatMember.Role.ADMIN);
        ChatManager.setMemberRole(context, group.getGroupId(), partner, tv.tok.chat.GroupChatMember.Role.MEMBER);
        ChatManager.setMemberRole(context, group.getGroupId(), other, tv.tok.chat.GroupChatMember.Role.MEMBER);
        ChatManager.sendText(context, group, "Kick-off at eight");
        tv.tok.chat.Message sent = ChatManager.getLastMessage(context, group.getId());
        assertEquals(2, sent.getRecipients());
        assertTrue(waitFor(() -> ChatManager.getMessage(context, sent.getId()).getStatus() != tv.tok.chat.Message.Status.WIP));

        // one marker (given twice) of two: not yet displayed
        ChatManager.onMessageDisplayed(context, group.getGroupId(), partner, new Date(), sent.getPid());
        ChatManager.onMessageDisplayed(context, group.getGroupId(), partner, new Date(), sent.getPid());
        assertEquals(tv.tok.chat.Message.Delivery.OUT_NO_ACK, ChatManager.getMessage(context, sent.getId()).getDelivery());
        ChatManager.onMessageDisplayed(context, group.getGroupId(), other, new Date(), sent.getPid());
        assertEquals(tv.tok.chat.Message.Delivery.OUT_DISPLAYED, ChatManager.getMessage(context, sent.getId()).getDelivery());
    }

    @Test
    public void messagesSentWhileSignedOutArriveWithTheirDelayStamps() throws Exception {
        String me = UserSession.getCurrentUser().getJidWithoutResource();
        TokTv.clearUserIdentity(TokTv.IDENTITY_PROVIDER_ACCESS_TOKEN);
        assertTrue(waitFor(() -> !UserSession.isLoggedIn()));
        // the connection closes after the session
        idle(1500);

        Message offline = new Message(me, Message.Type.chat);
        offline.setBody("Sent while you were away");
        peer.send(offline);
        Date sentAt = new Date();
        Thread.sleep(2000);

        com.cymevio.taida.UserSession.loggedIn("13800001001");
        assertTrue(waitFor(UserSession::isLoggedIn));
        tv.tok.chat.Message stored = waitFor(() -> {
            Chat chat = ChatManager.getPrivateChat(context, partner, false);
            return chat != null ? message(chat.getId(), offline.getStanzaId()) : null;
        });
        assertNotNull(stored);
        // the server's stamp, not the time of arrival
        assertTrue(Math.abs(stored.getDate().getTime() - sentAt.getTime()) < 1500);
    }
}
