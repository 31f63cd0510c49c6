package tv.tok.conference;

import android.content.Context;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.webrtc.MediaStream;

import tv.tok.AppGlobals;
import tv.tok.conference.janus.TOKJanusPeer;
import tv.tok.conference.janus.TOKWebRTC;
import tv.tok.session.UserSession;
import tv.tok.user.InvalidJidException;
import tv.tok.user.User;
import tv.tok.user.UserManager;
import tv.tok.util.StringUtils2;

/**
 * The media side of a conference, over a {@link TOKWebRTC} session: each connect() starts a new
 * session and release() ends it. Session events are reported to the MediaSessionListener in terms
 * of users and video views; a null user stands for this device's own camera. Events of a session
 * already released are dropped.
 */
public class MediaSession {

    private static final String logTag = AppGlobals.logTag + ".MediaSession";

    private volatile MediaSessionListener listener;

    private volatile TOKWebRTC webRtc;

    /**
     * Set between startTalk() and stopTalk(): the own camera is being published.
     */
    private volatile boolean talking;

    /**
     * Set between setAudioEnabled(false) and setAudioEnabled(true): the microphone track is off.
     */
    private volatile boolean micOff;

    // GuardedBy this
    private boolean closeReported;

    // GuardedBy joinedUsers
    private final Set<User> joinedUsers = new HashSet<>();

    public void setListener(MediaSessionListener listener) {
        this.listener = listener;
    }

    /**
     * Ends any earlier session and connects to the conference server at wss://host:port with the
     * room's token. mixed selects the server-mixed audio mode. Each ICE server is
     * "url[,user[,pass]]".
     */
    public void connect(Context context, String host, int port, String token, boolean mixed, String[] iceServers) {
        release();

        TOKWebRTC session = new TOKWebRTC();
        session.setContext(context.getApplicationContext());
        session.setServerUrl("wss://" + host + ":" + port);
        session.setSessionToken(token);

        // The own feeds are published under the XMPP local part, the same name the other
        // participants' feeds are resolved by.
        User me = UserSession.getCurrentUser();
        session.setUsername(me != null ? me.getEscapedUsername() : null);

        if (mixed) {
            session.setMixAudioMode();
        } else {
            session.setDefaultAudioMode();
        }

        List<String> servers = iceServers != null ? Arrays.asList(iceServers) : new ArrayList<String>();
        session.setIceServers(servers);
        session.setListener(new SessionCallbacks(session));

        synchronized (this) {
            webRtc = session;
            talking = false;
            micOff = false;
            closeReported = false;
        }
        synchronized (joinedUsers) {
            joinedUsers.clear();
        }

        session.connect();
    }

    /**
     * Connected means the microphone is off: the call's mute button reads it as muted, and a tap
     * turns the microphone on.
     */
    public boolean isConnected() {
        return webRtc != null && micOff;
    }

    /**
     * Turns the microphone track on or off.
     */
    public void setAudioEnabled(boolean enabled) {
        TOKWebRTC session = webRtc;
        if (session != null) {
            session.setMicEnabled(enabled);
            micOff = !enabled;
        }
    }

    /**
     * Publishes the own camera. onTalkReady follows once its video is showing.
     */
    public void startTalk() {
        TOKWebRTC session = webRtc;
        if (session != null) {
            talking = true;
            session.queueVideoPublisher();
        }
    }

    public void stopTalk() {
        TOKWebRTC session = webRtc;
        talking = false;
        if (session != null) {
            session.unpublishVideo();
        }
    }

    /**
     * The app went to the background: proximity routing stops and only a partial wake lock is
     * held.
     */
    public void pause() {
        TOKWebRTC session = webRtc;
        if (session != null) {
            session.onPause();
        }
    }

    public void resume() {
        TOKWebRTC session = webRtc;
        if (session != null) {
            session.onResume();
        }
    }

    /**
     * Disconnects the session. Nothing is reported for it afterwards, not even onSessionClosed.
     */
    public void release() {
        TOKWebRTC session;
        synchronized (this) {
            session = webRtc;
            webRtc = null;
            talking = false;
        }
        synchronized (joinedUsers) {
            joinedUsers.clear();
        }
        if (session != null) {
            session.disconnect();
        }
    }

    /**
     * A feed id is the participant's JID or, failing that, the local part of it. Null when it
     * resolves to no user.
     */
    private static User findUser(String feedId) {
        if (StringUtils2.isEmpty(feedId)) {
            return null;
        }
        try {
            return UserManager.getUserByJid(AppGlobals.appContext, feedId);
        } catch (InvalidJidException e) {
            try {
                return UserManager.getUserFromLocalPart(AppGlobals.appContext, feedId);
            } catch (Exception ex) {
                return null;
            }
        }
    }

    /**
     * Reported once per session.
     */
    private void reportSessionClosed(boolean disconnected) {
        synchronized (this) {
            if (closeReported) {
                return;
            }
            closeReported = true;
        }
        MediaSessionListener l = listener;
        if (l != null) {
            l.onSessionClosed(disconnected);
        }
    }

    private class SessionCallbacks implements TOKWebRTC.TOKWebRTCListener {

        private final TOKWebRTC session;

        SessionCallbacks(TOKWebRTC session) {
            this.session = session;
        }

        private boolean isCurrent() {
            return webRtc == session;
        }

        /**
         * The audio publisher's ICE connection is up.
         */
        @Override
        public void onReady(TOKWebRTC webRtc) {
            AppGlobals.logDebug(logTag, "Audio connected");
        }

        /**
         * A video view showed its first frame. The own camera's first frame also means talk is
         * ready.
         */
        @Override
        public void onLocalRenderer(TOKWebRTC webRtc, TextureView view, TOKJanusPeer peer) {
            MediaSessionListener l = listener;
            if (!isCurrent() || l == null) {
                return;
            }
            if (peer.isActive()) {
                if (talking) {
                    l.onTalkReady();
                }
                l.onVideoPublished(null, view);
            } else {
                User user = findUser(peer.getFeedId());
                if (user != null) {
                    l.onVideoPublished(user, view);
                }
            }
        }

        @Override
        public void onLocalRendererRemoved(TOKWebRTC webRtc, TextureView view, TOKJanusPeer peer) {
            MediaSessionListener l = listener;
            if (!isCurrent() || l == null || view == null) {
                return;
            }
            if (peer.isActive()) {
                l.onVideoUnpublished(null, view);
            } else {
                User user = findUser(peer.getFeedId());
                if (user != null) {
                    l.onVideoUnpublished(user, view);
                }
            }
        }

        /**
         * Someone started watching the own video.
         */
        @Override
        public void onBroadcastStarted(TOKWebRTC webRtc, String by) {
            AppGlobals.logDebug(logTag, "Video watched by " + by);
        }

        /**
         * A participant's audio (or, in mixed mode, their presence in the mix) arrived.
         */
        @Override
        public void onRemoteStream(TOKWebRTC webRtc, MediaStream stream, TOKJanusPeer peer) {
            MediaSessionListener l = listener;
            if (!isCurrent() || l == null || peer.isActive()) {
                return;
            }
            User user = findUser(peer.getFeedId());
            if (user == null) {
                return;
            }
            boolean added;
            synchronized (joinedUsers) {
                added = joinedUsers.add(user);
            }
            if (added) {
                l.onUserJoined(user);
            }
        }

        @Override
        public void onRemoteStreamDetached(TOKWebRTC webRtc, MediaStream stream, TOKJanusPeer peer) {
            MediaSessionListener l = listener;
            if (!isCurrent() || l == null || peer.isActive()) {
                return;
            }
            User user = findUser(peer.getFeedId());
            if (user == null) {
                return;
            }
            boolean removed;
            synchronized (joinedUsers) {
                removed = joinedUsers.remove(user);
            }
            if (removed) {
                l.onUserLeft(user);
            }
        }

        /**
         * Video streams are reported through their views (onLocalRenderer/onLocalRendererRemoved).
         */
        @Override
        public void onRemoteStreamRemoved(TOKWebRTC webRtc, MediaStream stream, TOKJanusPeer peer) {
        }

        @Override
        public void onRemoteStreamClosed(TOKWebRTC webRtc, MediaStream stream, TOKJanusPeer peer) {
        }

        /**
         * Losing the server (or failing to log in) closes the session as disconnected.
         */
        @Override
        public void onStateChanged(TOKWebRTC webRtc, TOKWebRTC.TOKWebRTCState newState) {
            if (!isCurrent()) {
                return;
            }
            switch (newState) {
                case TOKWebRTCStateDisconnected:
                case TOKWebRTCStateErrorConnecting:
                case TOKWebRTCStateErrorDisconnecting:
                    reportSessionClosed(true);
                    break;
                default:
                    break;
            }
        }

        /**
         * The own audio publication ended on the server: the call is over.
         */
        @Override
        public void onClosed(TOKWebRTC webRtc) {
            if (isCurrent()) {
                reportSessionClosed(false);
            }
        }
    }

    /**
     * Events of the media session. They come on the session's own threads.
     */
    public interface MediaSessionListener {

        void onUserJoined(User user);

        void onUserLeft(User user);

        /**
         * @param disconnected {@code true} if the connection was lost rather than ended
         */
        void onSessionClosed(boolean disconnected);

        /**
         * @param user the publishing user, or null for the own camera
         */
        void onVideoPublished(User user, TextureView view);

        void onVideoUnpublished(User user, TextureView view);

        /**
         * The own video is being published after startTalk().
         */
        void onTalkReady();
    }
}
