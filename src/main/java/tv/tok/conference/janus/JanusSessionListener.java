package tv.tok.conference.janus;

import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * Media events of the peers a JanusSessionManager holds, each with the peer it concerns.
 */
interface JanusSessionListener {

    /**
     * The offer of one of this client's publishers, to be published.
     */
    void onLocalSdp(SessionDescription sdp, TOKJanusPeer peer);

    /**
     * The answer to a remote peer's offer, to be sent back for that feed.
     */
    void onRemoteSdp(SessionDescription sdp, TOKJanusPeer peer);

    /**
     * A local candidate; null once gathering is complete.
     */
    void onIceCandidate(IceCandidate candidate, TOKJanusPeer peer);

    /**
     * A remote stream, or the local camera stream of the video publisher.
     */
    void onStreamAdded(MediaStream stream, TOKJanusPeer peer);

    void onStreamRemoved(MediaStream stream, TOKJanusPeer peer);

    void onDataChannelReady();

    void onIceConnectionChanged(PeerConnection.IceConnectionState iceState, TOKJanusPeer peer);

    void onIceGatheringChanged(PeerConnection.IceGatheringState iceState, TOKJanusPeer peer);

    void onIceRestart();

    void onSignalingChanged(PeerConnection.SignalingState signalingState, TOKJanusPeer peer);
}
