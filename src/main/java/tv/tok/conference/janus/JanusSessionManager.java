package tv.tok.conference.janus;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import org.webrtc.AudioSource;
import org.webrtc.Camera1Enumerator;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import tv.tok.AppGlobals;

/**
 * Holds the peer connections of one conference session: this client's audio and video
 * publishers and the remote feeds it subscribes to, keyed by peer key. Publishers send an offer
 * with the local microphone or camera; subscribers answer the offer the server sent for a feed.
 * Connections are made and closed on the executor, one at a time. Peer events go to the
 * JanusSessionListener with the peer attached.
 */
class JanusSessionManager implements TOKJanusPeer.PeerListener {

    private static final String TAG = AppGlobals.logTag + ".JanusSessionManager";

    private static final String AUDIO_STREAM_LABEL = "TOKMS";
    private static final String VIDEO_STREAM_LABEL = "TOKMSv";
    private static final int VIDEO_WIDTH = 640;
    private static final int VIDEO_HEIGHT = 480;
    private static final int VIDEO_FPS = 30;

    /**
     * Whether the video publisher may publish the camera at all.
     */
    public boolean publishVideo = true;

    private final ScheduledExecutorService executor;
    private final JanusSessionListener listener;
    private final List<PeerConnection.IceServer> iceServers;

    private final TOKJanusPeer audioPublisher = new TOKJanusPeer(TOKJanusPeer.TOKPeerType.audio, true);
    private final TOKJanusPeer videoPublisher = new TOKJanusPeer(TOKJanusPeer.TOKPeerType.video, true);

    /**
     * Connected peers by peer key, in connection order. Guarded by itself.
     */
    private final Map<String, TOKJanusPeer> peers = new LinkedHashMap<>();

    // Touched on the executor only, apart from the reads in hasLocalStream()/getLocalStream().
    private PeerConnectionFactory factory;
    private volatile MediaStream localStream;
    private VideoCapturer videoCapturer;

    JanusSessionManager(Context context, ScheduledExecutorService executor, JanusSessionListener listener,
                        ArrayList<PeerConnection.IceServer> iceServers) {
        this.executor = executor;
        this.listener = listener;
        this.iceServers = iceServers != null ? iceServers : new ArrayList<PeerConnection.IceServer>();
    }

    TOKJanusPeer getAudioPublisher() {
        return audioPublisher;
    }

    TOKJanusPeer getVideoPublisher() {
        return videoPublisher;
    }

    TOKJanusPeer findPeer(String peerKey) {
        synchronized (peers) {
            return peers.get(peerKey);
        }
    }

    /**
     * How many held peers carry this media type, e.g. "video".
     */
    int countPeers(String mediaType) {
        int count = 0;
        synchronized (peers) {
            for (TOKJanusPeer peer : peers.values()) {
                if (peer.isMediaType(mediaType)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * The microphone stream of the audio publisher, made when it first connects.
     */
    boolean hasLocalStream() {
        return localStream != null;
    }

    MediaStream getLocalStream() {
        return localStream;
    }

    /**
     * Publishers get a connection with the microphone or camera and send an offer. Any other
     * peer must carry the server's offer (jsep) and gets an answer. A peer already connected
     * under the same key answers the offer now held by that peer on its existing connection.
     */
    void connectPeer(final TOKJanusPeer peer) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                doConnectPeer(peer);
            }
        });
    }

    /**
     * Reports the peer's stream as removed, stops the camera for the video publisher, and closes
     * the connection. The peer stays held until removePeer(), which the closed signaling state
     * leads to.
     */
    void closePeer(final TOKJanusPeer peer) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                TOKJanusPeer held = findPeer(peer.getPeerKey());
                TOKJanusPeer target = held != null ? held : peer;
                if (!target.hasPeerConnection()) {
                    return;
                }
                closeConnection(target);
            }
        });
    }

    /**
     * Forgets the peer, if it is the one held under its key.
     */
    void removePeer(TOKJanusPeer peer) {
        synchronized (peers) {
            if (peers.get(peer.getPeerKey()) == peer) {
                peers.remove(peer.getPeerKey());
            }
        }
    }

    /**
     * Renegotiates one of this client's publishers with new ICE credentials; its new offer is
     * published again through onLocalSdp.
     */
    void restartPeer(final TOKJanusPeer peer) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                TOKJanusPeer target = ownPublisher(peer);
                if (target == null || !target.hasPeerConnection()) {
                    return;
                }
                AppGlobals.logDebug(TAG, "ICE restart: " + target.getPeerKey());
                listener.onIceRestart();

                MediaConstraints constraints = publisherConstraints(target);
                constraints.mandatory.add(new MediaConstraints.KeyValuePair("IceRestart", "true"));
                target.createOffer(constraints);
            }
        });
    }

    /**
     * Closes every peer and lets go of the microphone and camera. The factory is kept for the
     * next connection.
     */
    void reset() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                closeAll();
            }
        });
    }

    /**
     * Like reset(), then the factory is disposed once the connections are. A later connectPeer()
     * makes a new one.
     */
    void dispose() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                closeAll();

                // Queued behind the connection disposals that closeAll() left on the executor.
                final PeerConnectionFactory oldFactory = factory;
                factory = null;
                if (oldFactory != null) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            oldFactory.dispose();
                        }
                    });
                }
            }
        });
    }

    private void doConnectPeer(TOKJanusPeer requested) {
        // A peer parsed from a server message may stand for one of this client's publishers.
        TOKJanusPeer own = ownPublisher(requested);
        TOKJanusPeer peer = own != null ? own : requested;

        TOKJanusPeer held = findPeer(peer.getPeerKey());
        if (held != null && held.hasPeerConnection()) {
            if (own == null) {
                SessionDescription offer = held.getOfferDescription();
                if (offer != null) {
                    held.setRemoteDescriptionDirect(offer);
                    held.createAnswer(subscriberConstraints());
                }
            }
            return;
        }

        if (own == null && peer.getOfferDescription() == null) {
            AppGlobals.logDebug(TAG, "No offer to answer for " + peer.getPeerKey());
            return;
        }
        if (peer == videoPublisher && !publishVideo) {
            return;
        }

        if (factory == null) {
            factory = new PeerConnectionFactory();
        }

        MediaStream videoStream = null;
        if (peer == videoPublisher) {
            videoStream = createVideoStream();
            if (videoStream == null) {
                AppGlobals.logDebug(TAG, "No camera, video not published");
                return;
            }
        }

        MediaConstraints pcConstraints = new MediaConstraints();
        pcConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));

        PeerConnection peerConnection = factory.createPeerConnection(iceServers, pcConstraints, peer);

        peer.setExecutor(executor);
        peer.setListener(this);
        synchronized (peers) {
            peer.setIndex(peers.size());
            peers.put(peer.getPeerKey(), peer);
        }
        peer.setPeerConnection(peerConnection);

        AppGlobals.logDebug(TAG, "connectPeer: " + peer.getPeerKey() + " index " + peer.getIndex());

        if (peer == audioPublisher) {
            peer.setRole(TOKJanusPeer.TOKPeerRole.publisher);
            peer.addStream(getOrCreateAudioStream());
            peer.createOffer(publisherConstraints(peer));
        } else if (peer == videoPublisher) {
            peer.setRole(TOKJanusPeer.TOKPeerRole.publisher);
            peer.setStream(videoStream);
            peer.addStream(videoStream);
            peer.createOffer(publisherConstraints(peer));
            // The camera is shown locally like any other video stream.
            listener.onStreamAdded(videoStream, peer);
        } else {
            peer.setRole(TOKJanusPeer.TOKPeerRole.subscriber);
            peer.setRemoteDescriptionDirect(peer.getOfferDescription());
            peer.createAnswer(subscriberConstraints());
        }
    }

    /**
     * The publisher object of this client that the peer stands for, or null for a remote peer.
     */
    private TOKJanusPeer ownPublisher(TOKJanusPeer peer) {
        if (peer == audioPublisher || audioPublisher.isSamePeer(peer)) {
            return audioPublisher;
        }
        if (peer == videoPublisher || videoPublisher.isSamePeer(peer)) {
            return videoPublisher;
        }
        return null;
    }

    /**
     * Publishers only send, except a "mix" audio publisher, which gets the mixed audio of the
     * others back on the same connection.
     */
    private MediaConstraints publisherConstraints(TOKJanusPeer peer) {
        MediaConstraints constraints = new MediaConstraints();
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio",
                String.valueOf(peer == audioPublisher && peer.isMix())));
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"));
        return constraints;
    }

    private MediaConstraints subscriberConstraints() {
        MediaConstraints constraints = new MediaConstraints();
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        return constraints;
    }

    private MediaStream getOrCreateAudioStream() {
        if (localStream == null) {
            MediaStream stream = factory.createLocalMediaStream(AUDIO_STREAM_LABEL);
            AudioSource audioSource = factory.createAudioSource(new MediaConstraints());
            stream.addTrack(factory.createAudioTrack(AUDIO_STREAM_LABEL + "a0", audioSource));
            localStream = stream;
        }
        return localStream;
    }

    /**
     * Starts the front camera, or the first one when there is no front camera. Null without a
     * camera.
     */
    private MediaStream createVideoStream() {
        Camera1Enumerator enumerator = new Camera1Enumerator(false);
        String[] names = enumerator.getDeviceNames();
        String cameraName = null;
        for (String name : names) {
            if (enumerator.isFrontFacing(name)) {
                cameraName = name;
                break;
            }
        }
        if (cameraName == null && names.length > 0) {
            cameraName = names[0];
        }
        if (cameraName == null) {
            return null;
        }

        stopCamera();
        videoCapturer = enumerator.createCapturer(cameraName, null);
        VideoSource videoSource = factory.createVideoSource(videoCapturer);
        videoCapturer.startCapture(VIDEO_WIDTH, VIDEO_HEIGHT, VIDEO_FPS);

        MediaStream stream = factory.createLocalMediaStream(VIDEO_STREAM_LABEL);
        stream.addTrack(factory.createVideoTrack(VIDEO_STREAM_LABEL + "0", videoSource));
        return stream;
    }

    private void stopCamera() {
        if (videoCapturer != null) {
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            videoCapturer.dispose();
            videoCapturer = null;
        }
    }

    private void closeConnection(TOKJanusPeer peer) {
        MediaStream stream = peer.getStream();
        if (stream != null) {
            listener.onStreamRemoved(stream, peer);
        }
        if (peer == videoPublisher) {
            stopCamera();
        }
        peer.close();
    }

    private void closeAll() {
        List<TOKJanusPeer> all;
        synchronized (peers) {
            all = new ArrayList<>(peers.values());
            peers.clear();
        }
        for (TOKJanusPeer peer : all) {
            if (peer.hasPeerConnection()) {
                closeConnection(peer);
            }
        }
        stopCamera();
        localStream = null;
    }

    // TOKJanusPeer.PeerListener: called on the factory's signaling thread.
    @Override
    public void onSignalingChange2(TOKJanusPeer peer, PeerConnection.SignalingState signalingState) {
        listener.onSignalingChanged(signalingState, peer);
    }

    @Override
    public void onIceConnectionChange2(TOKJanusPeer peer, PeerConnection.IceConnectionState iceConnectionState) {
        listener.onIceConnectionChanged(iceConnectionState, peer);
    }

    @Override
    public void onIceConnectionReceivingChange2(TOKJanusPeer peer, boolean receiving) {
    }

    /**
     * The end of gathering goes out as a null candidate.
     */
    @Override
    public void onIceGatheringChange2(TOKJanusPeer peer, PeerConnection.IceGatheringState iceGatheringState) {
        listener.onIceGatheringChanged(iceGatheringState, peer);
        if (iceGatheringState == PeerConnection.IceGatheringState.COMPLETE) {
            listener.onIceCandidate(null, peer);
        }
    }

    @Override
    public void onIceCandidate2(TOKJanusPeer peer, IceCandidate iceCandidate) {
        listener.onIceCandidate(iceCandidate, peer);
    }

    @Override
    public void onAddStream2(TOKJanusPeer peer, MediaStream mediaStream) {
        peer.setStream(mediaStream);
        listener.onStreamAdded(mediaStream, peer);
    }

    @Override
    public void onRemoveStream2(TOKJanusPeer peer, MediaStream mediaStream) {
        if (peer.getStream() == mediaStream) {
            peer.setStream(null);
        }
        listener.onStreamRemoved(mediaStream, peer);
    }

    @Override
    public void onDataChannel2(TOKJanusPeer peer, DataChannel dataChannel) {
        listener.onDataChannelReady();
    }

    @Override
    public void onRenegotiationNeeded2(TOKJanusPeer peer) {
    }

    /**
     * A publisher's offer is published through onLocalSdp; an answer to a remote offer goes back
     * through onRemoteSdp.
     */
    @Override
    public void onCreateSuccess2(TOKJanusPeer peer, SessionDescription sessionDescription) {
        peer.setLocalDescriptionDirect(sessionDescription);
        if (ownPublisher(peer) == peer) {
            listener.onLocalSdp(sessionDescription, peer);
        } else {
            listener.onRemoteSdp(sessionDescription, peer);
        }
    }

    @Override
    public void onSetSuccess2(TOKJanusPeer peer) {
    }

    @Override
    public void onCreateFailure2(TOKJanusPeer peer, String error) {
        AppGlobals.logDebug(TAG, "Create SDP failed for " + peer.getPeerKey() + ": " + error);
    }

    @Override
    public void onSetFailure2(TOKJanusPeer peer, String error) {
        AppGlobals.logDebug(TAG, "Set SDP failed for " + peer.getPeerKey() + ": " + error);
    }
}
