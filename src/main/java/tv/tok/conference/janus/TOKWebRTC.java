/*
 * Runs the client side of a Janus-style conference. connect() sets up a shared EGL context, a wake
 * lock, audio routing and proximity handling, then opens a JanusConnection. That connection's
 * callbacks, and the peer callbacks from JanusSessionManager, both land on this object and are
 * turned into JanusMessage objects routed through dispatchMessage. A login reply moves the state
 * to connected and starts a 10 ms timer, which takes one peer from peerQueue per tick and either
 * publishes a local publisher or subscribes to a remote feed. SDP, ICE and broadcast traffic is
 * sent only while the state is connected. disconnect() tears the whole setup down once per
 * connect.
 */
package tv.tok.conference.janus;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.TextureView;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioTrack;
import org.webrtc.EglBase;
import org.webrtc.EglBase10;
import org.webrtc.EglBase14;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoTrack;
import org.webrtc.voiceengine.WebRtcAudioManager;

import tv.tok.AppGlobals;
import tv.tok.conference.janus.sensor.ProximitySensorManager;
import tv.tok.session.UserSession;
import tv.tok.util.StringUtils2;
import tv.tok.user.InvalidJidException;
import tv.tok.user.User;
import tv.tok.user.UserManager;

public class TOKWebRTC implements JanusSessionListener, JanusConnectionListener {

    private static final String TAG = AppGlobals.logTag + ".TOKWebRTC";
    /**
     * Posts work to the main looper; video surfaces are built and removed there, and non-mix peers
     * that are "gone" are closed there.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Created lazily by the first connect() and kept across later connects, because connect()
     * builds it only when it is null.
     */
    private JanusSessionManager janusManager;

    private JanusConnection janusConnection;
    /**
     * Cleared by connect() and set by disconnect(), so the socket error and completion callbacks
     * can both schedule disconnect() while teardown still runs only once.
     */
    private boolean disposed;
    /**
     * FIFO of peers waiting to be published or subscribed. It is shared between the timer thread
     * and message callbacks, so every access is synchronized on the list itself.
     */
    private final List<TOKJanusPeer> peerQueue = new ArrayList<>();

    /**
     * Despite its name, this flag gates each video-publisher path: queueing, the published check,
     * unpublishing, local SDP and ICE. It is also copied into janusManager.publishVideo when the
     * manager is created.
     */
    public boolean audioEnabled = true;
    /**
     * When false, "new" peers whose type is video are dropped instead of queued.
     */
    public boolean acceptAllPeers = true;

    /**
     * Media type used for the audio publisher: "audio" by default, or "mix" after
     * setMixAudioMode(). The publish call reads it on each offer, but the publisher object only
     * receives it when the manager is created.
     */
    private String audioMode = "audio";
    /**
     * Media type of the video publisher; it is also the type counted against the cap on subscribed
     * video peers.
     */
    private String videoMode = "video";
    private String username;

    /**
     * Chooses between the proximity screen-off wake lock and the partial wake lock, and decides
     * whether the proximity sensor runs.
     */
    private boolean inForeground = true;

    /**
     * Static, so every instance shares one rendering context. connect() replaces it and
     * disconnect() releases it, and each remote VideoSurface is initialised with it.
     */
    private static EglBase eglBase;

    public static EglBase getEglBase() {
        return eglBase;
    }

    /**
     * Single thread on which socket-triggered disconnects run; it is also handed to the session
     * manager.
     */
    private ScheduledExecutorService executor = null;

    /**
     * Read only when the session manager is created, so setIceServers() must be called before the
     * first connect().
     */
    private ArrayList<PeerConnection.IceServer> iceServers;
    private String serverUrl = "wss://webrtc.conference.example:9031";
    private String sessionToken = "";
    private String pendingRoom = "";

    /**
     * Checked when login succeeds; while true, the audio publisher is queued right after login.
     */
    private boolean reconnectOnLogin = true;
    private PowerManager.WakeLock wakeLock;

    private TOKWebRTCState state;
    private Timer peerTimer;
    /**
     * Maps each remote video stream to the surface that renders it; entries are added and removed
     * only inside main-thread runnables.
     */
    private HashMap<MediaStream, VideoSurface> streamRenderers;

    private TOKWebRTCListener listener;

    private Context context = null;

    private AppRTCAudioManager audioManager = null;

    private ProximitySensorManager proximityManager = null;

    public enum TOKWebRTCState {
        TOKWebRTCStateInitializing,
        TOKWebRTCStateConnecting,
        TOKWebRTCStateReconnecting,
        TOKWebRTCStateConnected,
        TOKWebRTCStateDisconnecting,
        TOKWebRTCStateDisconnected,
        TOKWebRTCStateErrorConnecting,
        TOKWebRTCStateErrorDisconnecting
    }

    /**
     * The state stays Initializing until connect() moves it to Connecting.
     */
    public TOKWebRTC() {
        executor = Executors.newSingleThreadScheduledExecutor();
        state = TOKWebRTCState.TOKWebRTCStateInitializing;
        streamRenderers = new HashMap<>();
    }

    public void setServerUrl(String url) {
        serverUrl = url;
    }

    public void setSessionToken(String token) {
        sessionToken = token;
    }

    public void setListener(TOKWebRTCListener listener) {
        this.listener = listener;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Each entry is "url[,user[,password]]" split on commas, and anything after the third field is
     * ignored. For example, "turn:h,u,p" gives url turn:h, user u, password p, and "stun:h" gives
     * an empty user and password. An entry made only of commas splits to an empty array and is
     * skipped.
     */
    private ArrayList<PeerConnection.IceServer> buildIceServers(List<String> urls) {
        ArrayList<PeerConnection.IceServer> servers = new ArrayList<>();

        for (String url : urls) {

            String[] serverData = url.split(",");

            String user = "";
            String pass = "";

            if (serverData.length > 0) {

                String iceUrl = serverData[0];

                if (serverData.length > 1) {
                    user = serverData[1];
                }

                if (serverData.length > 2) {
                    pass = serverData[2];
                }

                servers.add(new PeerConnection.IceServer(iceUrl, user, pass));
            }
        }

        return servers;
    }

    public void setIceServers(List<String> iceServers) {
        this.iceServers = buildIceServers(iceServers);
    }

    public void setMixAudioMode() {
        audioMode = "mix";
    }

    public void setDefaultAudioMode() {
        audioMode = "audio";
    }

    /**
     * Order matters here: the rendering context, wake lock and audio/proximity managers are ready
     * before the socket opens, so the later callbacks can use them.
     */
    public void connect() {

        // Tells the WebRTC audio layer not to use OpenSL ES on this device.
        WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(true);
        disposed = false;

        RuntimeException e = null;
        EglBase eglBase = null;
        // Tries EGL 1.4 first and falls back to EGL 1.0. e keeps the last failure so it can be
        // logged if both attempts fail.
        int[] attributes = EglBase.CONFIG_PLAIN;
        try {
            if (EglBase14.isEGL14Supported()) {
                eglBase = new EglBase14(null, attributes);
            }
        } catch (RuntimeException re) {
            e = re;
        }
        if (eglBase == null) {
            try {
                eglBase = new EglBase10(null, attributes);
            } catch (RuntimeException re) {
                e = re;
            }
        }


        // When neither context can be created, the failure is only logged and the connection still
        // proceeds.
        if (eglBase == null) {
            AppGlobals.logDebugWithError(TAG, "Will fail to render a VideoTrack!", e);
        }

        TOKWebRTC.eglBase = eglBase;

        // On the emulator product "google_sdk", Java networking is forced onto the IPv4 stack.
        if ("google_sdk".equals(android.os.Build.PRODUCT)) {

            System.setProperty("java.net.preferIPv6Addresses", "false");
            System.setProperty("java.net.preferIPv4Stack", "true");
        }

        // Get the wake lock for the appropriate state.
        PowerManager powerManager = (PowerManager)context.getSystemService(
                Context.POWER_SERVICE);

        // In the foreground on Lollipop and later, the proximity lock turns the screen off when
        // the device is held to the ear; otherwise a partial lock keeps the CPU running. onPause()
        // and onResume() swap between the two.
        if (inForeground && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            this.wakeLock = powerManager.newWakeLock(
                    PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK |
                            PowerManager.ACQUIRE_CAUSES_WAKEUP |
                            PowerManager.ON_AFTER_RELEASE, "conference_webrtc");
        } else {
            this.wakeLock = powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK |
                            PowerManager.ACQUIRE_CAUSES_WAKEUP |
                            PowerManager.ON_AFTER_RELEASE, "conference_webrtc");
        }

        this.wakeLock.acquire();


        // The change callback leads to onAudioManagerChanged(), which does nothing.
        this.audioManager = AppRTCAudioManager.create(context, new Runnable() {
            @Override
            public void run() {
                TOKWebRTC.this.onAudioManagerChanged();
            }
        });

        // Each proximity change re-runs updateAudioRoute().
        this.proximityManager = ProximitySensorManager.create(this.context, new Runnable() {
            @Override
            public void run() {
                TOKWebRTC.this.updateAudioRoute();
            }
        });

        this.audioManager.init();

        // In the background the sensor is left off; onResume() starts it later.
        if (this.inForeground == true) {

            if (this.proximityManager != null) {
                this.proximityManager.start();
            }
        }

        AppGlobals.logDebug(TAG, "CONFJANUS: Websocket BEFORE CONNECT");

        URI serverURI = null;
        try {
            serverURI = new URI(serverUrl);
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        }

        // Listeners see Connecting before the socket opens; Connected follows only when a "login"
        // message is dispatched.
        setState(TOKWebRTCState.TOKWebRTCStateConnecting);

        // Publisher media types and feed ids are copied from audioMode, videoMode and username
        // only here. Changing those fields after the first connect does not update the existing
        // publishers.
        if (this.janusManager == null) {
            this.janusManager = new JanusSessionManager(context, executor, this, iceServers);
            this.janusManager.publishVideo = audioEnabled;
            this.janusManager.getAudioPublisher().setMediaType(audioMode);
            this.janusManager.getAudioPublisher().setFeedId(username);

            this.janusManager.getVideoPublisher().setMediaType(videoMode);
            this.janusManager.getVideoPublisher().setFeedId(username);
        }

        // A new connection is made on every connect(); login is sent from onWebsocketConnected().
        this.janusConnection = new JanusConnection(this, serverUrl, sessionToken);
        this.janusConnection.connect();
    }

    /**
     * Near the sensor, the speakerphone switches to the earpiece; away from it, the earpiece
     * switches back. Any other selected device is left as it is.
     */
    private void updateAudioRoute() {
        if (this.audioManager != null && this.proximityManager != null) {
            if (this.proximityManager.isNear() == true) {
                AppRTCAudioManager.AudioDevice device = this.audioManager.getSelectedAudioDevice();
                if (AppRTCAudioManager.AudioDevice.SPEAKER_PHONE.equals(device)) {
                    this.audioManager.setAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
                }
            } else {

                AppRTCAudioManager.AudioDevice device = this.audioManager.getSelectedAudioDevice();
                if (AppRTCAudioManager.AudioDevice.EARPIECE.equals(device)) {
                    this.audioManager.setAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
                }
            }
        }
    }

    /**
     * Needs a prior connect(), since janusConnection is used without a null check. Teardown order:
     * wake lock, manager disposal and peer timer come first; then the socket is logged out, and it
     * is closed only in the logout response; finally the rendering context, proximity sensor and
     * audio manager are released.
     */
    public void disconnect() {
        if (disposed) {
            return;
        }

        disposed = true;

        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }

        setState(TOKWebRTCState.TOKWebRTCStateDisconnecting);

        if (janusManager != null) {
            janusManager.dispose();
        }

        cancelPeerTimer();

        // This object is detached as the connection's listener before logout, so the connection is
        // no longer wired to it during the closing sequence.
        janusConnection.setListener(null);
        janusConnection.logout(new JanusResponseCallback() {
            @Override
            public void onResponse(JanusMessage message) {
                janusConnection.close();
            }
        });

        setState(TOKWebRTCState.TOKWebRTCStateDisconnected);

        if (eglBase != null) {
            eglBase.release();
            eglBase = null;
        }

        if (proximityManager != null) {
            proximityManager.stop();
            proximityManager = null;
        }

        if (audioManager != null) {
            audioManager.close();
            audioManager = null;
        }

        setState(TOKWebRTCState.TOKWebRTCStateDisconnected);
    }

    /**
     * Hands the peer to the session manager, which sets up its peer connection.
     */
    private void publishPeer(TOKJanusPeer peer) {
        janusManager.connectPeer(peer);
    }

    public void setMicEnabled(boolean enabled) {
        setLocalAudioEnabled(enabled);
    }

    /**
     * Toggles the first audio track of the local stream. Without a local stream this does nothing.
     */
    private void setLocalAudioEnabled(boolean enable) {
        if (janusManager.hasLocalStream()) {
            AudioTrack audioTrack = janusManager.getLocalStream().audioTracks.getFirst();
            if (audioTrack != null) {
                audioTrack.setEnabled(enable);
            }
        }
    }

    /**
     * Counts as published when the session manager tracks a peer under the audio publisher's key.
     */
    public boolean isAudioPublished() {
        TOKJanusPeer audioPeer = janusManager.findPeer(janusManager.getAudioPublisher().getPeerKey());
        return audioPeer != null;
    }

    /**
     * Always false while audioEnabled is off, even if a video peer is tracked.
     */
    public boolean isVideoPublished() {
        if (audioEnabled) {
            TOKJanusPeer videoPeer = janusManager.findPeer(janusManager.getVideoPublisher().getPeerKey());
            return videoPeer != null;
        }

        return false;
    }

    private void cancelPeerTimer() {
        if (peerTimer != null) {
            peerTimer.cancel();
            peerTimer = null;
        }
    }

    /**
     * Non-daemon timer named "peers" that first fires after 10 ms and then every 10 ms. Each tick
     * handles at most one queued peer, so three queued peers take about 30 ms to drain.
     */
    private void startPeerTimer() {
        cancelPeerTimer();

        peerTimer = new Timer("peers", false);
        peerTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                processPeerQueue();
            }
        }, 10, 10);
    }

    /**
     * Skipped when the audio publisher is already tracked. Otherwise the timer is stopped while
     * the publisher is appended, then restarted.
     */
    private void queueAudioPublisher() {
        if (!isAudioPublished()) {
            if (peerTimer != null) {
                peerTimer.cancel();
                peerTimer = null;
            }

            synchronized (peerQueue) {
                peerQueue.add(janusManager.getAudioPublisher());
            }

            startPeerTimer();
        }
    }

    public void queueVideoPublisher() {
        if (audioEnabled && !isVideoPublished()) {
            if (peerTimer != null) {
                peerTimer.cancel();
                peerTimer = null;
            }

            synchronized (peerQueue) {
                peerQueue.add(janusManager.getVideoPublisher());
            }

            startPeerTimer();
        }
    }

    /**
     * Closes the video publisher's peer and clears both its stored local and publish jsep.
     */
    public void unpublishVideo() {
        if (audioEnabled && isVideoPublished()) {
            janusManager.closePeer(janusManager.getVideoPublisher());

            janusManager.getVideoPublisher().setPublishJsep(null);
            janusManager.getVideoPublisher().setJsep(null);
        }
    }

    /**
     * Acts only on a background-to-foreground change: it restarts the proximity sensor and, on
     * Lollipop and later, replaces the held lock with the proximity screen-off lock.
     */
    public void onResume() {
        if (!inForeground) {

            inForeground = true;

            if (proximityManager != null) {
                proximityManager.start();
            }

            if (wakeLock != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                wakeLock.release();

                PowerManager powerManager = (PowerManager) context.getSystemService(
                        Context.POWER_SERVICE);
                this.wakeLock = powerManager.newWakeLock(
                        PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK |
                                PowerManager.ACQUIRE_CAUSES_WAKEUP |
                                PowerManager.ON_AFTER_RELEASE, "conference_webrtc");

                wakeLock.acquire();
            }
        }
    }

    /**
     * Always stops the proximity sensor and moves audio from the earpiece back to the
     * speakerphone, since the sensor no longer steers routing. On Lollipop and later the lock
     * becomes a partial one.
     */
    public void onPause() {
        if (inForeground) {
            inForeground = false;
        }

        if (proximityManager != null) {
            proximityManager.stop();

            AppRTCAudioManager.AudioDevice device = this.audioManager.getSelectedAudioDevice();
            if (AppRTCAudioManager.AudioDevice.EARPIECE.equals(device)) {
                this.audioManager.setAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
            }
        }

        if (wakeLock != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            wakeLock.release();

            PowerManager powerManager = (PowerManager) context.getSystemService(
                    Context.POWER_SERVICE);
            this.wakeLock = powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK |
                            PowerManager.ACQUIRE_CAUSES_WAKEUP |
                            PowerManager.ON_AFTER_RELEASE, "conference_webrtc");

            wakeLock.acquire();
        }
    }

    /**
     * The listener is notified synchronously on whatever thread changes the state.
     */
    private void setState(TOKWebRTCState currentState) {
        state = currentState;

        if (listener != null) {
            listener.onStateChanged(this, state);
        }
    }

    /**
     * When the audio publisher goes, the session is reported closed and the unsubscribe is sent
     * with a null feed id; the video publisher also gets a null feed id. Other mix peers are
     * reported detached with a null stream. Every peer is then unsubscribed and dropped from the
     * session manager, and the server reply is ignored.
     */
    private void unpublishPeer(TOKJanusPeer peer) {
        if (peer != null) {
            String feedId = peer.getFeedId();
            String mediaType = peer.getMediaType();

            boolean isMixedAudio = peer.isSamePeer(janusManager.getAudioPublisher());

            if (isMixedAudio) {
                // End session
                if (listener != null) {
                    listener.onClosed(this);
                }
                feedId = null;
            } else {
                if (peer.isSamePeer(janusManager.getVideoPublisher()) == false) {
                    if (peer.isMix() && listener != null) {
                        listener.onRemoteStreamDetached(this, null, peer);
                    }
                } else {
                    feedId = null;
                }
            }

            janusConnection.unsubscribe(feedId, mediaType, new JanusResponseCallback() {
                @Override
                public void onResponse(JanusMessage message) {

                }
            });

            janusManager.removePeer(peer);
        }
    }

    /**
     * Dropped silently unless the state is Connected.
     */
    private void sendMessage(HashMap<String, Object> message) {
        if (state == TOKWebRTCState.TOKWebRTCStateConnected) {
            janusConnection.broadcast(message);
        }
    }

    /**
     * Runs on the timer thread while holding the queue lock, and removes the head before checking
     * it. Peers without a feed id or media type are discarded. Publishers are connected directly.
     * Remote non-video peers are always handled, while video peers are handled only while fewer
     * than 8 are counted. With 8 active, the ninth is removed from the queue and not re-added.
     */
    private void processPeerQueue() {
        synchronized (peerQueue) {
            if (peerQueue.size() > 0) {
                final TOKJanusPeer peer = peerQueue.get(0);
                peerQueue.remove(0);

                if (peer != null && peer.hasFeedId() && peer.hasMediaType()) {

                    if (peer.isSamePeer(janusManager.getAudioPublisher()) || peer.isSamePeer(janusManager.getVideoPublisher())) {
                        publishPeer(peer);

                        if (peer.isSamePeer(janusManager.getAudioPublisher())) {
                            AppGlobals.logDebug(TAG, "checkEnqueuedPeers: AFTER PUBLISHING AUDIO");
                        }
                    } else if (!peer.isMediaType(videoMode) || janusManager.countPeers(videoMode) < 8) {
                        // At most 8 video peers are subscribed at a time
                        if (!peer.isMix()) {
                            janusConnection.subscribe(peer.getFeedId(), peer.getMediaType(), new JanusResponseCallback() {
                                @Override
                                public void onResponse(JanusMessage message) {
                                    if (message.getType().equals("subscribe")) {
                                        try {
                                            JSONObject payload = message.getPayload();
                                            peer.setJsep(payload.getJSONObject("jsep"));

                                            publishPeer(peer);
                                        } catch (JSONException e) {

                                        }
                                    }
                                }
                            });
                        } else {
                            if (listener != null) {
                                listener.onRemoteStream(this, null, peer);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onWebsocketError() {
        AppGlobals.logDebug(TAG, "CONFJANUS: WEBSOCKET ERROR");

        // Disconnecting runs on the executor thread instead of the socket's callback thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                disconnect();
            }
        });
    }

    @Override
    public void onWebsocketConnected() {
        AppGlobals.logDebug(TAG, "CONFJANUS: WEBSOCKET CONNECTED");

        // The login reply goes through dispatchMessage, where type "login" moves the state to
        // Connected.
        janusConnection.login(new JanusResponseCallback() {
            @Override
            public void onResponse(JanusMessage message) {
                dispatchMessage(message);
            }
        });
    }

    @Override
    public void onWebsocketCompleted() {
        AppGlobals.logDebug(TAG, "CONFJANUS: WEBSOCKET COMPLETED");

        executor.execute(new Runnable() {
            @Override
            public void run() {
                disconnect();
            }
        });
    }

    @Override
    public void onLoginRequest(JSONObject response) {
        JanusMessage message = JanusMessage.fromResponse(response);
        // The transaction is forced to "login" so that an error reply reaches the login branch of
        // dispatchMessage.
        message.setTransaction("login");

        dispatchMessage(message);
    }

    @Override
    public void onEventMessage(JSONObject response) {
        // fromStatus labels a complete status "webrtc", a type dispatchMessage takes no action on.
        JanusMessage status = JanusMessage.fromStatus(response);
        dispatchMessage(status);
    }

    @Override
    public void onResponseMessage(JSONObject response) {
        // fromEvent takes the type from the "event" field, so "new", "gone" and "subscribe" events
        // reach their branches in dispatchMessage.
        JanusMessage event = JanusMessage.fromEvent(response);
        dispatchMessage(event);
    }

    @Override
    public void onBroadcast(JSONObject response) {
        AppGlobals.logDebug(TAG, "Broadcast received: " + response);

        // Only "videostarted" is handled. It matches what onStreamAdded sends when a remote video
        // renders its first frame: source is the feed owner and by is the viewer. The listener
        // hears about it only when the source resolves to the current user.
        String action = response.optString("action");
        if ("videostarted".equals(StringUtils2.normalize(StringUtils2.clean(action)))) {

            User source = findUser(StringUtils2.normalize((StringUtils2.clean(response.optString("source")))));
            String by = StringUtils2.normalize(StringUtils2.clean(response.optString("by")));

            if (listener != null) {
                if (source != null && source.equals(UserSession.getCurrentUser())) {
                    listener.onBroadcastStarted(this, by);
                }
            }
        }
    }

    /**
     * Looks the contact up as a full JID first and falls back to a local-part lookup when it is
     * not a valid JID. An empty contact, or a failed fallback, gives null.
     */
    private User findUser(String peerContact) {
        if (StringUtils2.isEmpty(peerContact))
            return null;

        try {
            return UserManager.getUserByJid(AppGlobals.appContext, peerContact);
        } catch (InvalidJidException e) {
            try {
                return UserManager.getUserFromLocalPart(AppGlobals.appContext, peerContact);
            } catch (Exception ex) {
                return null;
            }
        }
    }

    private void dispatchMessage(JanusMessage message) {
        String type = message.getType();
        String transaction = message.getTransaction();

        if (type.equals("login")) {

            setState(TOKWebRTCState.TOKWebRTCStateConnected);

            // Queueing the publisher before the timer restarts means it is handled on the first
            // tick after login.
            if (reconnectOnLogin) {
                queueAudioPublisher();
            }

            cancelPeerTimer();
            startPeerTimer();
        } else if (type.equals("logout")) {

        } else if (type.equals("error")) {
            // The transaction says which request failed. A failed login or logout sets its own
            // error state, stops the peer timer and resets the session manager.
            if (transaction.equals("login")) {
                setState(TOKWebRTCState.TOKWebRTCStateErrorConnecting);
                cancelPeerTimer();
                janusManager.reset();

            }
            if (transaction.equals("logout")) {
                setState(TOKWebRTCState.TOKWebRTCStateErrorDisconnecting);
                cancelPeerTimer();
                janusManager.reset();
            }
        } else if (type.equals("new")) {

            TOKJanusPeer peer = new TOKJanusPeer(message);
            boolean canQueue = true;
            if (!acceptAllPeers && peer.type == TOKJanusPeer.TOKPeerType.video) {
                canQueue = false;
            }

            if (canQueue) {
                // The timer is stopped even when not yet connected; it is restarted here only once
                // connected, so peers announced before login wait for login's timer start.
                cancelPeerTimer();

                synchronized (peerQueue) {
                    peerQueue.add(peer);
                }
                if (state == TOKWebRTCState.TOKWebRTCStateConnected) {
                    startPeerTimer();
                }
            }
        } else if (type.equals("webrtc")) {

        } else if (type.equals("subscribe")) {
            // A fresh peer built from the message is used to find the tracked peer by key; the
            // jsep is stored on the tracked instance.
            TOKJanusPeer peer = new TOKJanusPeer(message);
            TOKJanusPeer activePeer = janusManager.findPeer(peer.getPeerKey());
            if (activePeer != null) {

                try {
                    JSONObject payload = message.getPayload();
                    activePeer.setJsep(payload.getJSONObject("jsep"));

                    publishPeer(peer);

                } catch (JSONException e) {

                }
            }
        } else if (type.equals("gone")) {
            TOKJanusPeer peer = new TOKJanusPeer(message);

            // Mix peers are unpublished at once on this thread, while other tracked peers are
            // closed on the main thread.
            if (peer.isMix()) {
                unpublishPeer(peer);
            } else {
                TOKJanusPeer activePeer = janusManager.findPeer(peer.getPeerKey());
                if (activePeer != null) {
                    final TOKJanusPeer finalActivePeer = activePeer;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            janusManager.closePeer(finalActivePeer);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onLocalSdp(final SessionDescription sdp, final TOKJanusPeer peer) {
        if (state == TOKWebRTCState.TOKWebRTCStateConnected) {
            final HashMap<String, Object> local = new HashMap<>();
            local.put("sdp", sdp.description);

            if (sdp.type == SessionDescription.Type.ANSWER) {
                local.put("type", "answer");
            } else {
                local.put("type", "offer");
            }

            if (peer.isSamePeer(janusManager.getAudioPublisher())) {
                janusConnection.publish(audioMode, local, new JanusResponseCallback() {
                    @Override
                    public void onResponse(JanusMessage message) {
                        if (message != null && message.getType().equals("publish")) {
                            try {
                                janusManager.getAudioPublisher().setJsep(new JSONObject(local));
                                janusManager.getAudioPublisher().setPublishJsep(message.getPayload().getJSONObject("jsep"));

                                SessionDescription answer = new SessionDescription(SessionDescription.Type.ANSWER,
                                        janusManager.getAudioPublisher().getPublishSdp());

                                peer.setRemoteDescriptionWithCodecs(answer);
                            } catch (JSONException e) {

                            }
                        }
                    }
                });
            }

            if (audioEnabled && peer.isSamePeer(janusManager.getVideoPublisher())) {

                janusConnection.publish(videoMode, local, new JanusResponseCallback() {
                    @Override
                    public void onResponse(JanusMessage message) {
                        if (message != null && message.getType().equals("publish")) {
                            try {
                                janusManager.getVideoPublisher().setJsep(new JSONObject(local));
                                janusManager.getVideoPublisher().setPublishJsep(message.getPayload().getJSONObject("jsep"));

                                SessionDescription answer = new SessionDescription(SessionDescription.Type.ANSWER,
                                        janusManager.getVideoPublisher().getPublishSdp());

                                peer.setRemoteDescriptionWithCodecs(answer);
                            } catch (JSONException e) {

                            }
                        }
                    }
                });
            }

        }
    }

    @Override
    public void onRemoteSdp(SessionDescription sdp, TOKJanusPeer peer) {
        if (state == TOKWebRTCState.TOKWebRTCStateConnected) {
            String feedId = peer.getFeedId();
            String mediaType = peer.getMediaType();

            // Sent tagged with the peer's feed id and media type; a peer with no feed id sends
            // nothing.
            if (feedId != null) {

                HashMap<String, Object> remote = new HashMap<>();
                remote.put("sdp", sdp.description);

                if (sdp.type == SessionDescription.Type.ANSWER) {
                    remote.put("type", "answer");
                } else {
                    remote.put("type", "offer");
                }

                janusConnection.sendSdp(feedId, mediaType, remote, new JanusResponseCallback() {
                    @Override
                    public void onResponse(JanusMessage message) {

                    }
                });
            }
        }
    }

    @Override
    public void onIceCandidate(IceCandidate candidate, TOKJanusPeer peer) {
        if (state == TOKWebRTCState.TOKWebRTCStateConnected) {
            String feedId = peer.getFeedId();
            String mediaType = peer.getMediaType();

            if (peer.isSamePeer(janusManager.getAudioPublisher())) {
                feedId = null;
                mediaType = janusManager.getAudioPublisher().getMediaType();
            }

            if (audioEnabled && peer.isSamePeer(janusManager.getVideoPublisher())) {
                feedId = null;
                mediaType = janusManager.getVideoPublisher().getMediaType();
            }

            if (mediaType == null && candidate != null) {
                mediaType = candidate.sdpMid;
            }

            HashMap<String, Object> child = new HashMap<>();
            if (candidate == null) {
                child.put("completed", "true");
            } else {
                child.put("sdpMLineIndex", candidate.sdpMLineIndex);
                child.put("sdpMid", mediaType);
                child.put("candidate", candidate.sdp);
            }

            if (mediaType == null) {
                return;
            }

            janusConnection.sendCandidate(feedId, mediaType, child, new JanusResponseCallback() {
                @Override
                public void onResponse(JanusMessage message) {

                }
            });
        }
    }

    @Override
    public void onStreamAdded(final MediaStream stream, final TOKJanusPeer peer) {

        if (state == TOKWebRTCState.TOKWebRTCStateConnected) {

            if (peer.isVideo()) {
                listener.onRemoteStreamRemoved(this, stream, peer);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        final VideoSurface videoSurface = new VideoSurface(context, peer.getFeedId(), new VideoSurfaceListener() {
                            @Override
                            public void onFirstFrame(final VideoSurface videoSurface) {
                                listener.onLocalRenderer(TOKWebRTC.this, videoSurface, peer);

                                if (!peer.isActive()) {
                                    HashMap<String, Object> message = new HashMap<>();
                                    message.put("action", "videostarted");
                                    message.put("source", peer.getFeedId());
                                    message.put("by", username);

                                    sendMessage(message);
                                }
                            }

                            @Override
                            public void onFrameResolutionChanged(VideoSurface videoSurface, int width, int height, int rotation) {

                            }
                        });
                        videoSurface.init(eglBase.getEglBaseContext(), videoSurface);
                        videoSurface.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);

                        VideoRenderer renderer = new VideoRenderer(videoSurface);
                        videoSurface.setVideoRenderer(renderer);

                        VideoTrack videoTrack = stream.videoTracks.get(0);
                        videoTrack.setEnabled(true);
                        videoTrack.addRenderer(renderer);

                        videoSurface.setVideoTrack(videoTrack);

                        if (peer.isActive()) {
                            videoSurface.setMirror(true);
                        }

                        streamRenderers.put(stream, videoSurface);
                    }
                });
            } else {
                listener.onRemoteStream(this, stream, peer);
            }
        }
    }

    @Override
    public void onStreamRemoved(final MediaStream stream, final TOKJanusPeer peer) {

        if (peer.isVideo()) {
            listener.onRemoteStreamClosed(this, stream, peer);

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    VideoSurface videoSurface = streamRenderers.get(stream);
                    listener.onLocalRendererRemoved(TOKWebRTC.this, videoSurface, peer);
                    if (videoSurface != null) {
                        videoSurface.release();
                        videoSurface.clear();

                        streamRenderers.remove(stream);
                    }
                }
            });
        } else {
            listener.onRemoteStreamDetached(this, stream, peer);
        }
    }

    @Override
    public void onDataChannelReady() {

    }

    @Override
    public void onIceConnectionChanged(PeerConnection.IceConnectionState iceState, final TOKJanusPeer peer) {

        if (state == TOKWebRTCState.TOKWebRTCStateConnected) {

            switch (iceState) {
                case CONNECTED:
                    if (peer.isSamePeer(janusManager.getAudioPublisher())) {
                        listener.onReady(this);
                    }
                    break;
                case DISCONNECTED:
                    break;
                case FAILED:
                    int index = peer.getIndex();

                    boolean isSubscriber = index <= 3;
                    boolean isPublisher = peer.isPublisher() && isSubscriber;

                    isSubscriber = !isSubscriber;

                    if (isPublisher) {
                        janusManager.restartPeer(peer);
                    }
                    if (isSubscriber) {
                        janusManager.closePeer(peer);
                    }
                    break;
                case CLOSED:

                    break;
            }
        }
    }

    @Override
    public void onIceGatheringChanged(PeerConnection.IceGatheringState iceState, TOKJanusPeer peer) {

    }

    @Override
    public void onIceRestart() {

    }

    @Override
    public void onSignalingChanged(PeerConnection.SignalingState signalingState, TOKJanusPeer peer) {

        switch (signalingState) {
            case CLOSED:
                unpublishPeer(peer);
                break;
         }

    }


    /**
     * Callbacks through which this class reports state, readiness, renderers, streams and
     * broadcasts. Several are invoked from the timer, socket or main thread.
     */
    public interface TOKWebRTCListener {

        /*
        Called when the ICE connection of the audio publisher is established.
         */
        public void onReady(TOKWebRTC webRtc);

        /**
         * Receives the VideoSurface of a remote video stream once its first frame has rendered.
         */
        public void onLocalRenderer(TOKWebRTC webRtc, TextureView view, TOKJanusPeer peer);

        /**
         * by is the normalized viewer name from a "videostarted" broadcast whose source is the
         * current user.
         */
        public void onBroadcastStarted(TOKWebRTC webRtc, String by);

        /**
         * The stream is null when the peer is a mix peer.
         */
        public void onRemoteStream(TOKWebRTC webRtc, MediaStream stream, TOKJanusPeer peer);

        public void onStateChanged(TOKWebRTC webRtc, TOKWebRTCState state);

        /**
         * Called when the audio publisher is unpublished.
         */
        public void onClosed(TOKWebRTC webRtc);

        /**
         * The view may be null when no surface was mapped to the stream.
         */
        public void onLocalRendererRemoved(TOKWebRTC webRtc, TextureView view, TOKJanusPeer peer);

        public void onRemoteStreamRemoved(TOKWebRTC webRtc, MediaStream stream, TOKJanusPeer peer);

        /**
         * The stream is null when unpublishPeer reports a mix peer.
         */
        public void onRemoteStreamDetached(TOKWebRTC webRtc, MediaStream stream, TOKJanusPeer peer);

        public void onRemoteStreamClosed(TOKWebRTC webRtc, MediaStream stream, TOKJanusPeer peer);
    }


    /**
     * Target of the audio manager's change callback; it has no effect.
     */
    private void onAudioManagerChanged() {
    }
}
