package tv.tok;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.tok.TokTvServers.waitFor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cymevio.taida.entity.home.LeagueCalendar;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.activity.competition.CompetitionActivity;
import com.galvino.library.util.MD5Util;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.ws.WebSocket;
import com.squareup.okhttp.ws.WebSocketCall;
import com.squareup.okhttp.ws.WebSocketListener;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import okio.Buffer;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import tv.tok.conference.ConferenceManager;
import tv.tok.session.UserSession;
import tv.tok.sound.SoundCache;
import tv.tok.sound.SoundPlayer;
import tv.tok.sound.SoundPreloader;
import tv.tok.ui.conference.RingtoneActivity;
import tv.tok.user.User;
import tv.tok.user.UserManager;
import tv.tok.xmpp.TokTvClient;
import tv.tok.xmpp.accesstoken.AccessTokenResult;
import tv.tok.xmpp.extroster.ExtRosterCapability;
import tv.tok.xmpp.loginmessage.ClientInfoRequest;
import tv.tok.xmpp.room.RoomPlayRequest;
import tv.tok.xmpp.room.SoundElement;
import tv.tok.xmpp.room2.ClaimRequest;
import tv.tok.xmpp.room2.InviteRequest;
import tv.tok.xmpp.room2.ReturnRequest;
import tv.tok.xmpp.room2.RoomEvent;
import tv.tok.xmpp.room2.RoomInfo;
import tv.tok.xmpp.room2.RoomsResult;

/**
 * K9: calls between the app's user (u1001, the SDK signed in from the app's login) and a friend
 * (u1002, a plain XMPP client with a websocket to the conference server, as one SDK per process
 * allows): rung, answered and hung up, and the endings the code gives a call nobody answers, one
 * turned down and one reaching a user already in a call; K11: the soundboard in a call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRequestedOrientation.class)
public class TokTvCallTest {

    private Context context;
    private Friend friend;
    private final AtomicInteger started = new AtomicInteger();
    private final AtomicInteger ended = new AtomicInteger();
    private final TokTvCallListener host = new TokTvCallListener() {
        @Override
        public void onCallStarted() {
            started.incrementAndGet();
        }

        @Override
        public void onCallEnded() {
            ended.incrementAndGet();
        }
    };

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TokTvServers.use(context);
        TokTvChatTest.newProcessUserCache();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        com.cymevio.taida.util.UserManager app = com.cymevio.taida.util.UserManager.getInstance();
        if (app.isLogined()) {
            app.logout();
        }
        Activity login = Robolectric.buildActivity(com.cymevio.taida.ui.activity.login.LoginActivity.class).setup().get();
        ((android.widget.EditText) login.findViewById(com.cymevio.taida.R.id.etUserName)).setText("13800001001");
        ((android.widget.EditText) login.findViewById(com.cymevio.taida.R.id.etPassword)).setText("123456");
        login.findViewById(com.cymevio.taida.R.id.btLogin).performClick();
        assertTrue(waitFor(UserSession::isLoggedIn));
        friend = new Friend("13800001002");
        TokTv.addCallListener(host);
    }

    @After
    public void tearDown() throws Exception {
        TokTv.removeCallListener(host);
        if (ConferenceManager.isInConference()) {
            ConferenceManager.endConference(AppGlobals.appContext, ConferenceManager.EndConferenceReason.HANGUP, null);
            // the screens the call's end starts (CallToActionActivity) belong to this test, not the next
            com.cymevio.taida.ui.Screens.idle(500);
            while (nextStartedActivity() != null) {
            }
        }
        if (friend != null) {
            friend.close();
        }
        TokTv.clearUserIdentity(TokTv.IDENTITY_PROVIDER_ACCESS_TOKEN);
        waitFor(() -> !UserSession.isLoggedIn());
        com.cymevio.taida.util.UserManager.getInstance().logout();
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ShadowGraphicsCamera.class)
    public void callRingsIsAnsweredBothSeeEachOtherAndHangUp() throws Exception {
        User me = UserSession.getCurrentUser();
        friend.befriend();
        RoomInfo room = friend.invite(me);

        // the callee's phone rings: the ringing screen, answered with the microphone allowed
        Intent ringing = waitFor(TokTvCallTest::nextStartedActivity);
        assertEquals(RingtoneActivity.class.getName(), ringing.getComponent().getClassName());
        assertEquals(friend.jid, ringing.getStringExtra("inviter"));
        RingtoneActivity ringtone = Robolectric.buildActivity(RingtoneActivity.class, ringing).setup().get();
        ringtone.findViewById(R.id.toktv_ringtone_accept).performClick();
        assertTrue(ringtone.isFinishing());

        // the claim reaches the caller, who joins the conference and publishes
        assertEquals(me.getJidWithoutResource(), friend.nextEvent().getClaims()[0].getFrom());
        friend.join(room);
        User caller = UserManager.getUserByJid(context, friend.jid);
        assertTrue(waitFor(() -> java.util.Arrays.asList(ConferenceManager.getJoinedUsers()).contains(caller)));
        assertEquals(me.getEscapedUsername(), friend.nextFeed("new"));
        assertTrue(started.get() > 0);

        // the call controls of the overlay: video (the friend can take it) opens the video screen,
        // which publishes the front camera (a phone's, on this host) to the conference; hang up
        Activity screen = overlayScreen(null);
        View decor = screen.getWindow().getDecorView();
        assertTrue(waitFor(() -> decor.findViewById(R.id.toktv_call_controls).getVisibility() == View.VISIBLE));
        // mute shows the microphone's state (on, muted once tapped, on again), video its own word
        android.widget.ImageView mute = decor.findViewById(R.id.toktv_mutemic);
        android.widget.ImageView videoButton = decor.findViewById(R.id.toktv_video);
        assertTrue(waitFor(() -> videoButton.getVisibility() == View.VISIBLE));
        com.cymevio.taida.ui.Screens.idle(1000);
        com.cymevio.taida.ui.Screens.draw(screen, "toktv-call-panel");
        com.cymevio.taida.ui.Screens.shownImage(mute, R.drawable.toktv_action_mic);
        com.cymevio.taida.ui.Screens.shownImage(videoButton, R.drawable.toktv_action_video);
        assertTrue(micTrack().enabled());
        mute.performClick();
        com.cymevio.taida.ui.Screens.draw(screen, "toktv-call-panel-muted");
        com.cymevio.taida.ui.Screens.shownImage(mute, R.drawable.toktv_action_mic_muted);
        assertFalse(micTrack().enabled());
        mute.performClick();
        com.cymevio.taida.ui.Screens.draw(screen, "toktv-call-panel-mic-on");
        com.cymevio.taida.ui.Screens.shownImage(mute, R.drawable.toktv_action_mic);
        assertTrue(micTrack().enabled());
        videoButton.performClick();
        Intent video = waitFor(() -> shadowOf(screen).getNextStartedActivity());
        assertEquals(tv.tok.ui.conference.VideoConferenceActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getBooleanExtra("publishVideo", false));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        android.hardware.Camera.CameraInfo front = new android.hardware.Camera.CameraInfo();
        front.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, front);
        // its video tiles float without end: a phone draws a frame at each vsync, this host only as the clock moves
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // (it first turns to its orientation: Android makes it again)
        Robolectric.buildActivity(tv.tok.ui.conference.VideoConferenceActivity.class, video).setup().pause().stop().destroy();
        Activity call = Robolectric.buildActivity(tv.tok.ui.conference.VideoConferenceActivity.class, video).setup().get();
        assertEquals("video", friend.nextFeedMedium(me.getEscapedUsername()));
        View tiles = call.findViewById(R.id.toktv_container);
        assertTrue(waitFor(() -> tiles.getHeight() > 0 && ((android.view.ViewGroup) tiles).getChildCount() > 0
                && ((android.view.ViewGroup) tiles).getChildAt(0).getHeight() > 0));
        // the sound bubbles big enough to see and tap (48dp and more), and the Close button
        float dp = call.getResources().getDisplayMetrics().density;
        assertTrue(waitFor(() -> call.findViewById(R.id.toktv_sound_icon) != null
                && call.findViewById(R.id.toktv_sound_icon).getWidth() >= 48 * dp));
        com.cymevio.taida.ui.Screens.draw(call, "toktv-video");
        com.cymevio.taida.ui.Screens.shownText(call.getWindow().getDecorView(), "Close");
        decor.findViewById(R.id.toktv_closecall).performClick();
        assertTrue(waitFor(() -> !ConferenceManager.isInConference()));
        assertEquals(me.getJidWithoutResource(), friend.nextEvent().getReturns()[0].getFrom());
        assertEquals(me.getEscapedUsername(), friend.nextFeed("gone"));
        assertTrue(waitFor(() -> ended.get() > 0));
    }

    @Test
    public void callNobodyAnswersIsRetractedAfter90Seconds() throws Exception {
        RoomInfo offer = callFriend();
        assertArrayEquals(new User[] {UserManager.getUserByJid(context, friend.jid)}, ConferenceManager.getInvitedUsers());

        // (the waits above let some seconds of the 90 pass)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(80));
        assertTrue(ConferenceManager.isInConference());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        RoomInfo retract = friend.nextEvent();
        assertEquals(offer.getChannel(), retract.getChannel());
        assertEquals(UserSession.getCurrentUser().getJidWithoutResource(), retract.getRetracts()[0].getFrom());
        assertTrue(waitFor(() -> !ConferenceManager.isInConference()));
        assertTrue(waitFor(() -> ended.get() > 0));
    }

    @Test
    public void callTurnedDownEndsForTheCaller() throws Exception {
        RoomInfo offer = callFriend();
        friend.send(new ReturnRequest(offer.getNode(), offer.getChannel(), offer.getServer()));
        assertTrue(waitFor(() -> !ConferenceManager.isInConference()));
        assertTrue(waitFor(() -> ended.get() > 0));
    }

    @Test
    public void callToAUserInACallIsTurnedDownAsBusy() throws Exception {
        callFriend();
        RoomInfo second = friend.invite(UserSession.getCurrentUser());
        RoomInfo busy = friend.nextEvent();
        assertEquals(second.getChannel(), busy.getChannel());
        assertEquals(UserSession.getCurrentUser().getJidWithoutResource(), busy.getReturns()[0].getFrom());
        // the call in progress goes on
        assertTrue(ConferenceManager.isInConference());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void matchScreenOpenedInACallListsThePartnerOnce() throws Exception {
        friend.befriend();
        Activity first = overlayScreen(friend.jid);
        friend.claim(friend.nextEvent(), UserSession.getCurrentUser());
        User partner = UserManager.getUserByJid(context, friend.jid);
        assertTrue(waitFor(() -> java.util.Arrays.asList(ConferenceManager.getJoinedUsers()).contains(partner)));
        // the partner in the call section, its recents item hidden
        assertTrue(waitFor(() -> partnerItemsShown(first, partner) == 1));

        android.view.ViewGroup firstRecents = first.getWindow().getDecorView().findViewById(R.id.toktv_recentlistbar_section_recents);
        View firstRecent = firstRecents.getChildAt(0);
        assertNotNull(firstRecent);

        // a second match screen opened during the call lists the partner once too
        Activity second = overlayScreen(null);
        com.cymevio.taida.ui.Screens.idle(1000);
        com.cymevio.taida.ui.Screens.draw(second, "toktv-call-second-screen");
        assertEquals(1, partnerItemsShown(second, partner));
        // and the first screen's bar stays as it was, not rebuilt
        assertSame(firstRecent, firstRecents.getChildAt(0));
        assertEquals(1, partnerItemsShown(first, partner));
    }

    @Test
    public void soundboardIsPreloadedAndItsSoundsPlayInACall() throws Exception {
        // the soundboard jeeves gives at the sign-in, published once its icons are downloaded
        SoundPreloader.SoundEntry[] sounds = waitFor(() -> SoundPreloader.getSounds().length > 0 ? SoundPreloader.getSounds() : null);
        assertEquals("Goal!", sounds[0].extraOne);
        assertTrue(sounds[0].file.isFile());

        RoomInfo offer = callFriend();
        friend.claim(offer, UserSession.getCurrentUser());
        User callee = UserManager.getUserByJid(context, friend.jid);
        assertTrue(waitFor(() -> java.util.Arrays.asList(ConferenceManager.getJoinedUsers()).contains(callee)));

        // a sound the user picks (the panel's carousel) goes to the others in the call
        ConferenceManager.sendConferenceAction(sounds[0].id, null);
        assertEquals(sounds[0].id, waitFor(friend.sounds::poll));

        // one the friend plays is played here from the cache
        AtomicReference<File> cached = new AtomicReference<>();
        SoundCache.loadSound(context, sounds[1].id, new SoundCache.Callback2() {
            @Override
            public void onError() {
            }

            @Override
            public void onLoaded(File file) {
                cached.set(file);
            }
        });
        String path = waitFor(cached::get).getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(500, 0));
        friend.send(new RoomPlayRequest(offer.getServer(), offer.getChannel(), sounds[1].id));
        assertTrue(waitFor(() -> SoundPlayer.isPlaying(3, path)));
    }

    /**
     * The app's user calls the friend from the overlay, the way the chat screen asks it to
     * (toktv.action "call"); the friend's client gets the invitation.
     */
    private RoomInfo callFriend() throws Exception {
        friend.befriend();
        overlayScreen(friend.jid);
        RoomInfo offer = friend.nextEvent();
        assertEquals(UserSession.getCurrentUser().getJidWithoutResource(), offer.getTokens()[0].getFrom());
        assertEquals(friend.jid, offer.getTokens()[0].getTo());
        assertNotNull(offer.getJanus().getToken());
        assertTrue(waitFor(ConferenceManager::isInConference));
        assertTrue(ConferenceManager.isInitiator());
        return offer;
    }

    /** The match screen with the SDK's overlay; with a user, asked to call them. */
    static Activity overlayScreen(String call) throws Exception {
        LeagueCalendar match = RestClient.getInstance().getDataService().getScheduleByYear(2026, 1).toBlocking().first().tag.get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompetitionActivity.class).putExtra("LeagueCalendar", match);
        if (call != null) {
            intent.putExtra("toktv.action", "call").putExtra("toktv.user", call);
        }
        return Robolectric.buildActivity(CompetitionActivity.class, intent).setup().get();
    }

    /** The partner's items shown in the screen's bar, its call section and its recents together. */
    private static int partnerItemsShown(Activity screen, User partner) {
        int shown = 0;
        for (int section : new int[] {R.id.toktv_recentlistbar_section_call, R.id.toktv_recentlistbar_section_recents}) {
            android.view.ViewGroup items = screen.getWindow().getDecorView().findViewById(section);
            for (int i = 0; i < items.getChildCount(); i++) {
                View item = items.getChildAt(i);
                if (item instanceof tv.tok.view.UserItemView && item.isShown()
                        && partner.equals(((tv.tok.view.UserItemView) item).getUser())) {
                    shown++;
                }
            }
        }
        return shown;
    }

    /** The call's own microphone track (the first audio track of the stream it publishes). */
    private static org.webrtc.AudioTrack micTrack() {
        Object webRtc = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(ConferenceManager.class, "mediaSession"), "webRtc");
        org.webrtc.MediaStream stream = ReflectionHelpers.getField(ReflectionHelpers.getField(webRtc, "janusManager"), "localStream");
        return stream.audioTracks.getFirst();
    }

    /** The SDK starts its screens from the application it was initialised with. */
    static Intent nextStartedActivity() {
        android.app.ActivityThread thread = ReflectionHelpers.getField(
                ((android.app.Application) AppGlobals.appContext.getApplicationContext()).getBaseContext(), "mMainThread");
        Intent next;
        do {
            next = ReflectionHelpers.callInstanceMethod(shadowOf(thread.getInstrumentation()), "getNextStartedActivity");
        } while (next != null && next.getComponent() != null
                && !next.getComponent().getClassName().startsWith("tv.tok.ui.conference"));
        return next;
    }

    /**
     * The friend on the other side of the call: u1002 signed in to the XMPP server with a plain
     * client, and in the conference with a websocket of its own.
     */
    static final class Friend {
        final String jid;
        final XMPPTCPConnection xmpp;
        final BlockingQueue<RoomInfo> events = new LinkedBlockingQueue<>();
        final BlockingQueue<String> sounds = new LinkedBlockingQueue<>();
        final BlockingQueue<JSONObject> conference = new LinkedBlockingQueue<>();
        WebSocket socket;

        Friend(String phone) throws Exception {
            String token = RestClient.getInstance().getUserService()
                    .login(phone, MD5Util.getMD5String("123456"), new HashMap<String, String>()).toBlocking().first().tag.token;
            AtomicReference<Object> account = new AtomicReference<>();
            TokTvClient.getInstance().registerAccessToken(token, TokTvSignInTest.callback(account));
            AccessTokenResult result = (AccessTokenResult) waitFor(account::get);
            jid = result.getJid();
            xmpp = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setServiceName(TokTvServers.DOMAIN).setHost(TokTvServers.DOMAIN).setPort(5222)
                    .setSecurityMode(org.jivesoftware.smack.ConnectionConfiguration.SecurityMode.disabled)
                    .setUsernameAndPassword(jid.substring(0, jid.indexOf('@')), result.getPassword())
                    .setResource("friend").build());
            xmpp.addAsyncStanzaListener(stanza -> {
                RoomEvent event = stanza.getExtension("event", "toktv:protocol:room#tokens");
                if (event != null && event.getRoom() != null) {
                    events.add(event.getRoom());
                }
                SoundElement sound = stanza.getExtension("sound", "toktv:protocol:room#play");
                if (sound != null) {
                    sounds.add(sound.getUrl());
                }
            }, StanzaTypeFilter.MESSAGE);
            xmpp.connect();
            xmpp.login();
            // as the SDK of a phone that takes calls tells the service after its sign-in
            send(new ClientInfoRequest(java.util.Arrays.asList(ExtRosterCapability.CHAT, ExtRosterCapability.CHAT_PTT,
                    ExtRosterCapability.CHAT_SOUNDS, ExtRosterCapability.CHAT_PICTURES, ExtRosterCapability.TALK,
                    ExtRosterCapability.TALK_WEBRTC, ExtRosterCapability.TALK_S2V), null));
        }

        /**
         * Asks the app's user to be friends, as the friend's SDK does; once both are friends, the app's SDK knows
         * from the service that the friend can take calls. Closing ends the friendship.
         */
        void befriend() throws Exception {
            Roster.getInstanceFor(xmpp).createEntry(UserSession.getCurrentUser().getJidWithoutResource(), null, null);
            User user = UserManager.getUserByJid(context(), jid);
            java.util.function.Supplier<Boolean> friends = () -> user.getFriendStatus() == User.FriendStatus.BOTH
                    && user.hasCapability(User.Capability.TALK_WEBRTC);
            assertTrue(waitFor(friends) || waitFor(friends));
        }

        private static Context context() {
            return AppGlobals.appContext;
        }

        RoomInfo invite(User user) throws Exception {
            RoomsResult rooms = (RoomsResult) send(new InviteRequest(jid, new User[] {user}, null, null));
            return rooms.getRooms()[0];
        }

        IQ send(IQ request) throws Exception {
            return xmpp.createPacketCollectorAndSend(request).nextResultOrThrow();
        }

        RoomInfo nextEvent() throws InterruptedException {
            return waitFor(events::poll);
        }

        /** Answers the call: claims it, then logs in to the conference and publishes its audio. */
        void claim(RoomInfo room, User inviter) throws Exception {
            send(new ClaimRequest(inviter, room.getNode(), room.getChannel(), room.getServer()));
            join(room);
        }

        void join(RoomInfo room) throws Exception {
            OkHttpClient client = new OkHttpClient();
            client.setReadTimeout(0, TimeUnit.MILLISECONDS);
            WebSocketCall.create(client, new Request.Builder().url("wss://" + room.getServer() + ":" + room.getPort()).build())
                    .enqueue(new WebSocketListener() {
                        @Override
                        public void onOpen(WebSocket webSocket, Response response) {
                            socket = webSocket;
                        }

                        @Override
                        public void onFailure(IOException e, Response response) {
                        }

                        @Override
                        public void onMessage(ResponseBody message) throws IOException {
                            try {
                                conference.add(new JSONObject(message.string()));
                            } catch (org.json.JSONException e) {
                                throw new IOException(e);
                            }
                        }

                        @Override
                        public void onPong(Buffer payload) {
                        }

                        @Override
                        public void onClose(int code, String reason) {
                        }
                    });
            assertNotNull(waitFor(() -> socket));
            request("{\"request\":\"login\",\"transaction\":\"l\",\"token\":\"" + room.getJanus().getToken() + "\"}");
            assertEquals("login", nextReply().getString("response"));
            String sdp = "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\n"
                    + "c=IN IP4 0.0.0.0\r\na=setup:actpass\r\na=mid:audio\r\na=sendrecv\r\na=rtpmap:111 opus/48000/2\r\n"
                    + "a=ssrc:1 msid:friend friend-audio\r\n";
            request(new JSONObject().put("request", "publish").put("transaction", "p").put("medium", "audio")
                    .put("jsep", new JSONObject().put("type", "offer").put("sdp", sdp)).toString());
            assertEquals("publish", nextReply().getString("response"));
        }

        private void request(String json) throws IOException {
            socket.sendMessage(RequestBody.create(WebSocket.TEXT, json));
        }

        /** The next reply to a request of the friend's. */
        private JSONObject nextReply() throws InterruptedException {
            return next("response", null);
        }

        /** The medium of the next feed of the user's to be new. */
        String nextFeedMedium(String user) throws Exception {
            JSONObject event = waitFor(() -> {
                for (JSONObject message : conference) {
                    if ("new".equals(message.optString("event")) && message.optJSONObject("feed") != null
                            && user.equals(message.optJSONObject("feed").optString("feed"))) {
                        conference.remove(message);
                        return message;
                    }
                }
                return null;
            });
            return event.getJSONObject("feed").getString("medium");
        }

        /** The feed named in the next event of the kind. */
        String nextFeed(String kind) throws Exception {
            return next("event", kind).getJSONObject("feed").getString("feed");
        }

        private JSONObject next(String member, String value) throws InterruptedException {
            return waitFor(() -> {
                for (JSONObject message : conference) {
                    if (message.has(member) && (value == null || value.equals(message.optString(member)))) {
                        conference.remove(message);
                        return message;
                    }
                }
                return null;
            });
        }

        void close() throws Exception {
            if (socket != null) {
                try {
                    socket.close(1000, "bye");
                } catch (IOException | IllegalStateException ignored) {
                }
            }
            for (org.jivesoftware.smack.roster.RosterEntry entry : Roster.getInstanceFor(xmpp).getEntries()) {
                Roster.getInstanceFor(xmpp).removeEntry(entry);
            }
            xmpp.disconnect();
        }
    }
}
