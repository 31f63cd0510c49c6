/*
 * Wraps one WebRTC PeerConnection for a single conference feed and holds its signaling data: feed
 * id, media type, an offer JSEP and an optional publish JSEP. Most PeerConnection and SdpObserver
 * callbacks are logged and passed to one PeerListener, with this peer as the first argument so a
 * shared listener can tell peers apart. The caller must supply the connection, executor and
 * listener before use. close, createAnswer and setRemoteDescriptionWithCodecs queue their work on
 * the executor, while the other connection methods run on the caller's thread.
 */
package tv.tok.conference.janus;

import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaCodecVideoEncoder;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import tv.tok.AppGlobals;

/**
 * Acts as its own observer for both connection events and SDP create/set results, so every outcome
 * of its own calls comes back through the forwarding methods below.
 */
public class TOKJanusPeer implements PeerConnection.Observer, SdpObserver {
    final private static String LOG_TAG = AppGlobals.logTag + ".TOKJanusPeer";

    private TOKJanusPeer.PeerListener listener;

    private ScheduledExecutorService executor = null;

    /**
     * Remote JSEP whose "sdp" string getOfferDescription turns into an OFFER; null until the
     * message constructor or setJsep fills it.
     */
    private JSONObject jsep = null;
    /**
     * Filled only for "publish" messages; getPublishSdp reads its "sdp" string or returns an empty
     * string when it is null.
     */
    private JSONObject publishJsep = null;
    private boolean active = false;

    enum TOKPeerType {
        audio,
        video
    }

    enum TOKPeerRole {
        publisher,
        subscriber
    }

    /**
     * Defaults to publisher; isPublisher and isSubscriber read only this field, independent of the
     * audio/video type.
     */
    private TOKPeerRole role = TOKPeerRole.publisher;
    private int index = 0;

    private String feedId;
    public TOKPeerType type;
    private String mediaType;

    // SDP - Webrtc
    private MediaStream stream = null;

    private PeerConnection peerConnection = null;

    /**
     * Leaves feedId and mediaType null, so getPeerKey yields "null-null" until both are set.
     */
    TOKJanusPeer(TOKPeerType peerType, boolean active) {
        this.type = peerType;
        this.active = active;
    }

    /**
     * getMedium must not return null, since equals is called on it; any value other than "video",
     * including "mix", leaves the type as audio.
     */
    TOKJanusPeer(JanusMessage message) {
        this.feedId = message.getFeedId();
        this.mediaType = message.getMedium();
        type = TOKJanusPeer.TOKPeerType.audio;

        if (mediaType.equals("video")) {
            type = TOKJanusPeer.TOKPeerType.video;
        }

        // A payload without "jsep" throws JSONException here, which is swallowed, so both JSEP
        // fields stay null.
        try {
            this.jsep = message.getPayload().getJSONObject("jsep");

            // Reads the same "jsep" object a second time, so for a publish message jsep and
            // publishJsep hold the same content.
            if(message.getType().equals("publish")) {
                this.publishJsep = message.getPayload().getJSONObject("jsep");
            }
        } catch (JSONException ignored) {
        }
    }

    void setExecutor(ScheduledExecutorService executor) {
        this.executor = executor;
    }

    void setListener(PeerListener listener) {
        this.listener = listener;
    }

    /**
     * Two distinct objects match when their feed id and media type match, e.g. both "42-video"; a
     * null argument gives false.
     */
    boolean isSamePeer(TOKJanusPeer peer) {
        return peer != null && peer.getPeerKey().equals(this.getPeerKey());
    }

    boolean isPublisher() {
        return role == TOKPeerRole.publisher;
    }

    boolean isSubscriber() {
        return role == TOKPeerRole.subscriber;
    }

    public void setRole(TOKPeerRole role) {
        this.role = role;
    }

    int getIndex() {
        return index;
    }

    void setIndex(int index) {
        this.index = index;
    }

    public MediaStream getStream() {
        return stream;
    }

    public void setStream(MediaStream stream) {
        this.stream = stream;
    }

    boolean hasFeedId() {
        return (feedId != null);
    }

    void setFeedId(String id) {
        this.feedId = id;
    }

    public String getFeedId() {
        return this.feedId;
    }

    boolean hasMediaType() {
        return (mediaType != null);
    }

    boolean isMix() {
        return (hasMediaType() && mediaType.equals("mix"));
    }

    boolean isMediaType(String mediaType) {
        // The parameter shadows the field; a null argument or an unset field gives false rather
        // than throwing.
        return (hasMediaType() && mediaType != null && this.mediaType.equals(mediaType));
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaType() {
        return mediaType;
    }

    boolean hasJsep() {
        return jsep != null;
    }

    void setJsep(JSONObject jsep) {
        this.jsep = jsep;
    }

    String getPublishSdp() throws JSONException {
        return (publishJsep != null) ? publishJsep.getString("sdp") : "";
    }

    void setPublishJsep(JSONObject publishJsep) {
        this.publishJsep = publishJsep;
    }

    boolean isVideo() {
        return type == TOKPeerType.video;
    }

    boolean isAudio() {
        return type == TOKPeerType.audio;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Joins the two fields with a dash, e.g. feed "42" and medium "audio" give "42-audio"; a null
     * field appears as the text "null".
     */
    public String getPeerKey() {
        return feedId + "-" + mediaType;
    }

    /**
     * Always builds an OFFER whatever the JSEP's own type says; returns null when no JSEP is held
     * or it has no "sdp" entry.
     */
    SessionDescription getOfferDescription() {
        if (jsep != null) {
            try {
                return new SessionDescription(SessionDescription.Type.OFFER, jsep.get("sdp").toString());
            } catch (JSONException ignored) {
            }
        }

        return null;
    }

    // Webrtc
    void setPeerConnection(PeerConnection peerConnection) {
        this.peerConnection = peerConnection;
    }

    boolean hasPeerConnection() {
        return peerConnection != null;
    }

    /**
     * Needs a connection already set, since peerConnection is used without a check; a null stream
     * is ignored.
     */
    void addStream(MediaStream stream) {
        if (stream != null) {
            AppGlobals.logDebug(LOG_TAG, "addStream: " + stream);
            peerConnection.addStream(stream);
        }
    }

    PeerConnection.SignalingState getSignalingState() {
        return peerConnection.signalingState();
    }

    SessionDescription getLocalDescription() {
        return peerConnection.getLocalDescription();
    }

    void removeStream(MediaStream stream) {
        if (stream != null) {
            AppGlobals.logDebug(LOG_TAG, "removeStream: " + stream);
            peerConnection.removeStream(stream);
        }
    }

    /**
     * Logging reads peerConnection immediately, so it must be non-null here; disposal and clearing
     * of the connection and stream happen later on the executor, so hasPeerConnection can still be
     * true right after this returns.
     */
    void close() {
        AppGlobals.logDebug(LOG_TAG, "CLOSE with IceGatheringState: " + peerConnection.iceGatheringState());

        executor.execute(new Runnable() {
            @Override
            public void run() {
                peerConnection.dispose();
                peerConnection = null;
                stream = null;
            }
        });
    }

    /**
     * Does nothing without a connection; the generated SDP or error arrives through
     * onCreateSuccess or onCreateFailure.
     */
    void createOffer(MediaConstraints constraints) {
        if (peerConnection != null) {
            AppGlobals.logDebug(LOG_TAG, "createOffer: " + constraints);
            peerConnection.createOffer(this, constraints);
        }
    }

    /**
     * Runs on the executor, so the answer is created after any earlier queued work such as a
     * pending setRemoteDescriptionWithCodecs.
     */
    void createAnswer(final MediaConstraints constraints) {
        final TOKJanusPeer self = this;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                AppGlobals.logDebug(LOG_TAG, "createAnswer: " + constraints);
                peerConnection.createAnswer(self, constraints);
            }
        });
    }

    /**
     * Rewrites the SDP text on the caller's thread through SdpMunger, first with opus and the
     * value 32, then with the chosen video codec and 192, and queues applying it on the executor.
     */
    public void setRemoteDescriptionWithCodecs(SessionDescription sdp) {
        String current_sdp = sdp.description;

        AppGlobals.logDebug(LOG_TAG, "setRemoteDescription: " + current_sdp);

        current_sdp = SdpMunger.setCodecBitrate("opus", false, current_sdp, 32);
        current_sdp = SdpMunger.preferCodec(current_sdp, "opus", true);

        String codec = "VP8";
        // On a device whose hardware encoder supports H.264 the video codec becomes "H264",
        // otherwise it stays "VP8".
        if(MediaCodecVideoEncoder.isH264HwSupported()) {
            codec = "H264";
        }

        current_sdp = SdpMunger.setCodecBitrate(codec, true, current_sdp, 192);
        current_sdp = SdpMunger.preferCodec(current_sdp, codec, false);

        AppGlobals.logDebug(LOG_TAG, "setRemoteDescription after change: " + current_sdp);

        // Keeps the incoming type, offer or answer, with the rewritten text.
        final SessionDescription sessionDescription = new SessionDescription(sdp.type, current_sdp);

        final TOKJanusPeer self = this;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The connection may have been cleared by a close queued earlier, in which case
                // the description is dropped without a callback.
                if (peerConnection != null) {
                    peerConnection.setRemoteDescription(self, sessionDescription);
                }
            }
        });
    }

    /**
     * Applies the description unchanged on the caller's thread and needs a connection already set;
     * the result arrives through onSetSuccess or onSetFailure.
     */
    void setRemoteDescriptionDirect(SessionDescription sdp) {
        AppGlobals.logDebug(LOG_TAG, "setRemoteDescriptionNoExecutor: " + sdp);
        peerConnection.setRemoteDescription(this, sdp);
    }

    void setLocalDescriptionDirect(SessionDescription sdp) {
        if (peerConnection != null) {
            AppGlobals.logDebug(LOG_TAG, "setLocalDescriptionNoExecutor: " + sdp);
            peerConnection.setLocalDescription(this, sdp);
        }
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
        AppGlobals.logDebug(LOG_TAG, "SignalingState: " + signalingState);
        listener.onSignalingChange2(this, signalingState);
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        AppGlobals.logDebug(LOG_TAG, "IceConnectionState: " + iceConnectionState);
        listener.onIceConnectionChange2(this, iceConnectionState);
    }

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {
        AppGlobals.logDebug(LOG_TAG, "onIceConnectionReceivingChange: " + receiving);
        listener.onIceConnectionReceivingChange2(this, receiving);
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
        AppGlobals.logDebug(LOG_TAG, "IceGatheringState: " + iceGatheringState);
        listener.onIceGatheringChange2(this, iceGatheringState);
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        AppGlobals.logDebug(LOG_TAG, "onIceCandidate: " + iceCandidate);
        // Each locally gathered candidate goes to the listener, which has to send it to the remote
        // side for ICE to proceed.
        listener.onIceCandidate2(this, iceCandidate);
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
        AppGlobals.logDebug(LOG_TAG, "onIceCandidatesRemoved: " + iceCandidates);
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
        AppGlobals.logDebug(LOG_TAG, "onAddStream: " + mediaStream);
        listener.onAddStream2(this, mediaStream);
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {
        AppGlobals.logDebug(LOG_TAG, "onRemoveStream: " + mediaStream);
        listener.onRemoveStream2(this, mediaStream);
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
        AppGlobals.logDebug(LOG_TAG, "onDataChannel: " + dataChannel);
        listener.onDataChannel2(this, dataChannel);
    }

    @Override
    public void onRenegotiationNeeded() {
        AppGlobals.logDebug(LOG_TAG, "onRenegotiationNeeded");
        listener.onRenegotiationNeeded2(this);
    }

    @Override
    public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
        AppGlobals.logDebug(LOG_TAG, "onAddTrack" + rtpReceiver + " " + mediaStreams);
    }

    // SdpObserver
    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        AppGlobals.logDebug(LOG_TAG, "SdpObserver onCreateSuccess" + sessionDescription);
        listener.onCreateSuccess2(this, sessionDescription);
    }

    @Override
    public void onSetSuccess() {
        AppGlobals.logDebug(LOG_TAG, "SdpObserver onSetSuccess");
        listener.onSetSuccess2(this);
    }

    @Override
    public void onCreateFailure(String error) {
        AppGlobals.logDebug(LOG_TAG, "SdpObserver onCreateFailure: " + error);
        listener.onCreateFailure2(this, error);
    }

    @Override
    public void onSetFailure(String error) {
        AppGlobals.logDebug(LOG_TAG, "SdpObserver onSetFailure: " + error);
        listener.onSetFailure2(this, error);
    }

    /**
     * Mirrors the observer callbacks with the originating peer added first; candidate removal and
     * track addition have no counterpart here.
     */
    interface PeerListener {
        void onSignalingChange2(TOKJanusPeer peer, PeerConnection.SignalingState signalingState);

        void onIceConnectionChange2(TOKJanusPeer peer, PeerConnection.IceConnectionState iceConnectionState);

        void onIceConnectionReceivingChange2(TOKJanusPeer peer, boolean receiving);

        void onIceGatheringChange2(TOKJanusPeer peer, PeerConnection.IceGatheringState iceGatheringState);

        void onIceCandidate2(TOKJanusPeer peer, IceCandidate iceCandidate);

        void onAddStream2(TOKJanusPeer peer, MediaStream mediaStream);

        void onRemoveStream2(TOKJanusPeer peer, MediaStream mediaStream);

        void onDataChannel2(TOKJanusPeer peer, DataChannel dataChannel);

        void onRenegotiationNeeded2(TOKJanusPeer peer);

        void onCreateSuccess2(TOKJanusPeer peer, SessionDescription sessionDescription);

        void onSetSuccess2(TOKJanusPeer peer);

        void onCreateFailure2(TOKJanusPeer peer, String error);

        void onSetFailure2(TOKJanusPeer peer, String error);
    }
}
