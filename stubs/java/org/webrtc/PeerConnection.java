// Stand-in for WebRTC's org.webrtc.PeerConnection: the served libjingle is older than the code and its native
// engine can't load on the JVM, and a media engine is not rebuilt here. This class keeps the signaling side only:
// it writes SDP offers and answers from the local streams' tracks, keeps the local and remote descriptions with the
// offer/answer state, reports a made-up host candidate on 127.0.0.1 once a local description is set, builds remote
// MediaStreams from the remote description's media sections, and reports ICE as connected once both descriptions
// are in place. No packet is sent. Observer and SdpObserver calls come on the factory's signaling thread.
package org.webrtc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public class PeerConnection {

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    /** A STUN or TURN server; this stand-in contacts none. */
    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }

        @Override
        public String toString() {
            return uri + " [" + username + ":" + password + "]";
        }
    }

    public enum SignalingState {
        STABLE,
        HAVE_LOCAL_OFFER,
        HAVE_REMOTE_OFFER,
        CLOSED
    }

    public enum IceConnectionState {
        NEW,
        CHECKING,
        CONNECTED,
        DISCONNECTED,
        FAILED,
        CLOSED
    }

    public enum IceGatheringState {
        NEW,
        GATHERING,
        COMPLETE
    }

    private static final String CRLF = "\r\n";
    private static final Random random = new Random();

    private final Executor signalingThread;
    private final Observer observer;
    private final MediaConstraints constraints;
    private final List<MediaStream> localStreams = new CopyOnWriteArrayList<>();
    private final List<IceCandidate> remoteCandidates = new CopyOnWriteArrayList<>();
    /** Remote streams by label; touched on the signaling thread only. */
    private final Map<String, MediaStream> remoteStreams = new LinkedHashMap<>();
    /** The SSRC written for each local track id; touched on the signaling thread only. */
    private final Map<String, Long> ssrcs = new HashMap<>();

    private volatile SessionDescription localDescription;
    private volatile SessionDescription remoteDescription;
    private volatile SignalingState signalingState = SignalingState.STABLE;
    private volatile IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private volatile IceGatheringState iceGatheringState = IceGatheringState.NEW;
    private volatile boolean closed;

    private final long sessionId = random.nextLong() & Long.MAX_VALUE;
    private int sessionVersion = 1;
    private final String iceUfrag = randomString(8);
    private final String icePwd = randomString(24);
    private final String fingerprint = randomFingerprint();
    private final int candidatePort = 49152 + random.nextInt(16383);

    PeerConnection(Executor signalingThread, MediaConstraints constraints, Observer observer) {
        this.signalingThread = signalingThread;
        this.constraints = constraints;
        this.observer = observer;
    }

    public SignalingState signalingState() {
        return signalingState;
    }

    public IceGatheringState iceGatheringState() {
        return iceGatheringState;
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    /** The stream's tracks go into the next offer or answer. */
    public boolean addStream(MediaStream stream) {
        if (closed || localStreams.contains(stream)) {
            return false;
        }
        return localStreams.add(stream);
    }

    public void removeStream(MediaStream stream) {
        localStreams.remove(stream);
    }

    /** Keeps a candidate the remote side sent; false once closed. */
    public boolean addIceCandidate(IceCandidate candidate) {
        if (closed) {
            return false;
        }
        return remoteCandidates.add(candidate);
    }

    public void createOffer(final SdpObserver sdpObserver, final MediaConstraints offerConstraints) {
        signalingThread.execute(new Runnable() {
            @Override
            public void run() {
                if (closed) {
                    sdpObserver.onCreateFailure("createOffer on a closed PeerConnection");
                    return;
                }
                List<MediaSection> sections = new ArrayList<>();
                for (String kind : new String[]{"audio", "video"}) {
                    String capital = Character.toUpperCase(kind.charAt(0)) + kind.substring(1);
                    boolean receive = offerConstraints != null ? offerConstraints.isTrue("OfferToReceive" + capital)
                            : constraints != null && constraints.isTrue("OfferToReceive" + capital);
                    List<MediaStreamTrack> tracks = localTracks(kind);
                    boolean send = !tracks.isEmpty();
                    if (send || receive) {
                        MediaSection section = defaultSection(kind);
                        section.direction = direction(send, receive);
                        if (send) {
                            section.tracks.addAll(tracks);
                        }
                        sections.add(section);
                    }
                }
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER,
                        writeSdp(sections, "actpass")));
            }
        });
    }

    public void createAnswer(final SdpObserver sdpObserver, MediaConstraints answerConstraints) {
        signalingThread.execute(new Runnable() {
            @Override
            public void run() {
                if (signalingState != SignalingState.HAVE_REMOTE_OFFER) {
                    sdpObserver.onCreateFailure("createAnswer needs a remote offer, signaling state is " + signalingState);
                    return;
                }
                List<MediaSection> sections = parseSdp(remoteDescription.description);
                for (MediaSection section : sections) {
                    // Answers the offered codecs as they are; sends where the remote side receives and a local
                    // track of that kind exists, receives what the remote side sends.
                    boolean remoteSends = section.direction.equals("sendrecv") || section.direction.equals("sendonly");
                    boolean remoteReceives = section.direction.equals("sendrecv") || section.direction.equals("recvonly");
                    List<MediaStreamTrack> tracks = localTracks(section.kind);
                    boolean send = remoteReceives && !tracks.isEmpty();
                    section.direction = direction(send, remoteSends);
                    section.tracks.clear();
                    if (send) {
                        section.tracks.addAll(tracks);
                    }
                }
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER,
                        writeSdp(sections, "active")));
            }
        });
    }

    public void setLocalDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        signalingThread.execute(new Runnable() {
            @Override
            public void run() {
                SignalingState next = nextState(sdp.type, SignalingState.HAVE_LOCAL_OFFER, SignalingState.HAVE_REMOTE_OFFER);
                if (next == null) {
                    sdpObserver.onSetFailure(closed ? "PeerConnection is closed"
                            : "Can't set local " + sdp.type + " in signaling state " + signalingState);
                    return;
                }
                localDescription = sdp;
                changeSignalingState(next);
                sdpObserver.onSetSuccess();
                if (iceGatheringState == IceGatheringState.NEW) {
                    gatherCandidates(parseSdp(sdp.description));
                }
                connectIfNegotiated();
            }
        });
    }

    public void setRemoteDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        signalingThread.execute(new Runnable() {
            @Override
            public void run() {
                SignalingState next = nextState(sdp.type, SignalingState.HAVE_REMOTE_OFFER, SignalingState.HAVE_LOCAL_OFFER);
                if (next == null) {
                    sdpObserver.onSetFailure(closed ? "PeerConnection is closed"
                            : "Can't set remote " + sdp.type + " in signaling state " + signalingState);
                    return;
                }
                remoteDescription = sdp;
                changeSignalingState(next);
                updateRemoteStreams(parseSdp(sdp.description));
                sdpObserver.onSetSuccess();
                connectIfNegotiated();
            }
        });
    }

    /** Closes the connection: ICE and signaling go to CLOSED (reported to the observer) and the streams are let go. */
    public void dispose() {
        closed = true;
        signalingThread.execute(new Runnable() {
            @Override
            public void run() {
                if (signalingState == SignalingState.CLOSED) {
                    return;
                }
                iceConnectionState = IceConnectionState.CLOSED;
                observer.onIceConnectionChange(IceConnectionState.CLOSED);
                changeSignalingState(SignalingState.CLOSED);
                localStreams.clear();
                remoteStreams.clear();
                remoteCandidates.clear();
            }
        });
    }

    /**
     * The state after setting a description of this type: an offer moves to offerState (from STABLE or that same
     * state), an answer to STABLE (only from answerFrom). Null when the type can't be set now.
     */
    private SignalingState nextState(SessionDescription.Type type, SignalingState offerState, SignalingState answerFrom) {
        if (closed || signalingState == SignalingState.CLOSED) {
            return null;
        }
        if (type == SessionDescription.Type.OFFER) {
            return signalingState == SignalingState.STABLE || signalingState == offerState ? offerState : null;
        }
        return signalingState == answerFrom ? SignalingState.STABLE : null;
    }

    private void changeSignalingState(SignalingState state) {
        if (signalingState != state) {
            signalingState = state;
            observer.onSignalingChange(state);
        }
    }

    private void gatherCandidates(List<MediaSection> sections) {
        iceGatheringState = IceGatheringState.GATHERING;
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        for (int i = 0; i < sections.size(); i++) {
            observer.onIceCandidate(new IceCandidate(sections.get(i).mid, i,
                    "candidate:1 1 udp 2122260223 127.0.0.1 " + candidatePort + " typ host generation 0"));
        }
        iceGatheringState = IceGatheringState.COMPLETE;
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
    }

    private void connectIfNegotiated() {
        if (iceConnectionState == IceConnectionState.NEW && signalingState == SignalingState.STABLE
                && localDescription != null && remoteDescription != null) {
            iceConnectionState = IceConnectionState.CHECKING;
            observer.onIceConnectionChange(IceConnectionState.CHECKING);
            iceConnectionState = IceConnectionState.CONNECTED;
            observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        }
    }

    /** One remote stream per msid label of the sections the remote side sends in; streams no longer there go. */
    private void updateRemoteStreams(List<MediaSection> sections) {
        Map<String, MediaStream> current = new LinkedHashMap<>();
        List<MediaStream> added = new ArrayList<>();
        for (MediaSection section : sections) {
            boolean remoteSends = section.direction.equals("sendrecv") || section.direction.equals("sendonly");
            if (!remoteSends || !(section.kind.equals("audio") || section.kind.equals("video"))) {
                continue;
            }
            String label = section.streamLabel != null ? section.streamLabel : "default";
            MediaStream stream = current.get(label);
            if (stream == null) {
                stream = remoteStreams.get(label);
                if (stream == null) {
                    stream = new MediaStream(label);
                    added.add(stream);
                } else {
                    stream.audioTracks.clear();
                    stream.videoTracks.clear();
                }
                current.put(label, stream);
            }
            String trackId = section.trackId != null ? section.trackId : section.kind + section.mid;
            if (section.kind.equals("audio")) {
                stream.addTrack(new AudioTrack(trackId));
            } else {
                stream.addTrack(new VideoTrack(trackId));
            }
        }
        List<MediaStream> removed = new ArrayList<>();
        for (Map.Entry<String, MediaStream> entry : remoteStreams.entrySet()) {
            if (!current.containsKey(entry.getKey())) {
                removed.add(entry.getValue());
            }
        }
        remoteStreams.clear();
        remoteStreams.putAll(current);
        for (MediaStream stream : removed) {
            observer.onRemoveStream(stream);
        }
        for (MediaStream stream : added) {
            observer.onAddStream(stream);
        }
    }

    private List<MediaStreamTrack> localTracks(String kind) {
        List<MediaStreamTrack> tracks = new ArrayList<>();
        for (MediaStream stream : localStreams) {
            tracks.addAll(kind.equals("audio") ? stream.audioTracks : stream.videoTracks);
        }
        return tracks;
    }

    private static String direction(boolean send, boolean receive) {
        if (send && receive) {
            return "sendrecv";
        }
        if (send) {
            return "sendonly";
        }
        return receive ? "recvonly" : "inactive";
    }

    /** A section offering Opus for audio, VP8 and H264 for video. */
    private static MediaSection defaultSection(String kind) {
        MediaSection section = new MediaSection(kind);
        section.mid = kind;
        if (kind.equals("audio")) {
            section.formats = "111";
            section.codecLines.add("a=rtpmap:111 opus/48000/2");
            section.codecLines.add("a=fmtp:111 minptime=10;useinbandfec=1");
        } else {
            section.formats = "96 98";
            section.codecLines.add("a=rtpmap:96 VP8/90000");
            section.codecLines.add("a=rtpmap:98 H264/90000");
            section.codecLines.add("a=fmtp:98 level-asymmetry-allowed=1;packetization-mode=1;profile-level-id=42e01f");
        }
        return section;
    }

    private String writeSdp(List<MediaSection> sections, String setup) {
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0").append(CRLF);
        sdp.append("o=- ").append(sessionId).append(' ').append(sessionVersion++).append(" IN IP4 127.0.0.1").append(CRLF);
        sdp.append("s=-").append(CRLF);
        sdp.append("t=0 0").append(CRLF);
        if (!sections.isEmpty()) {
            sdp.append("a=group:BUNDLE");
            for (MediaSection section : sections) {
                sdp.append(' ').append(section.mid);
            }
            sdp.append(CRLF);
        }
        sdp.append("a=msid-semantic: WMS");
        for (MediaStream stream : localStreams) {
            sdp.append(' ').append(stream.label());
        }
        sdp.append(CRLF);
        for (MediaSection section : sections) {
            sdp.append("m=").append(section.kind).append(" 9 UDP/TLS/RTP/SAVPF ").append(section.formats).append(CRLF);
            sdp.append("c=IN IP4 0.0.0.0").append(CRLF);
            sdp.append("a=rtcp:9 IN IP4 0.0.0.0").append(CRLF);
            sdp.append("a=ice-ufrag:").append(iceUfrag).append(CRLF);
            sdp.append("a=ice-pwd:").append(icePwd).append(CRLF);
            sdp.append("a=fingerprint:sha-256 ").append(fingerprint).append(CRLF);
            sdp.append("a=setup:").append(setup).append(CRLF);
            sdp.append("a=mid:").append(section.mid).append(CRLF);
            sdp.append("a=").append(section.direction).append(CRLF);
            sdp.append("a=rtcp-mux").append(CRLF);
            for (String line : section.codecLines) {
                sdp.append(line).append(CRLF);
            }
            for (MediaStreamTrack track : section.tracks) {
                long ssrc = ssrcFor(track);
                sdp.append("a=ssrc:").append(ssrc).append(" cname:").append(iceUfrag).append(CRLF);
                sdp.append("a=ssrc:").append(ssrc).append(" msid:").append(streamLabelOf(track)).append(' ')
                        .append(track.id()).append(CRLF);
            }
        }
        return sdp.toString();
    }

    private long ssrcFor(MediaStreamTrack track) {
        Long ssrc = ssrcs.get(track.id());
        if (ssrc == null) {
            ssrc = (long) (random.nextInt() & Integer.MAX_VALUE);
            ssrcs.put(track.id(), ssrc);
        }
        return ssrc;
    }

    private String streamLabelOf(MediaStreamTrack track) {
        for (MediaStream stream : localStreams) {
            if (stream.audioTracks.contains(track) || stream.videoTracks.contains(track)) {
                return stream.label();
            }
        }
        return "default";
    }

    /** The media sections of an SDP text: kind, mid, direction, formats, codec lines and msid. */
    private static List<MediaSection> parseSdp(String sdp) {
        List<MediaSection> sections = new ArrayList<>();
        MediaSection section = null;
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                String[] parts = line.substring(2).split(" ", 4);
                section = new MediaSection(parts[0]);
                section.mid = String.valueOf(sections.size());
                section.formats = parts.length > 3 ? parts[3] : "";
                sections.add(section);
            } else if (section == null) {
                continue;
            } else if (line.startsWith("a=mid:")) {
                section.mid = line.substring(6).trim();
            } else if (line.equals("a=sendrecv") || line.equals("a=sendonly") || line.equals("a=recvonly")
                    || line.equals("a=inactive")) {
                section.direction = line.substring(2);
            } else if (line.startsWith("a=rtpmap:") || line.startsWith("a=fmtp:") || line.startsWith("a=rtcp-fb:")) {
                section.codecLines.add(line);
            } else if (line.startsWith("a=msid:")) {
                section.setMsid(line.substring(7));
            } else if (line.startsWith("a=ssrc:") && line.contains(" msid:") && section.streamLabel == null) {
                section.setMsid(line.substring(line.indexOf(" msid:") + 6));
            }
        }
        return sections;
    }

    private static String randomString(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(chars.charAt(random.nextInt(chars.length())));
        }
        return text.toString();
    }

    private static String randomFingerprint() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            if (i > 0) {
                text.append(':');
            }
            text.append(String.format("%02X", random.nextInt(256)));
        }
        return text.toString();
    }

    private static class MediaSection {
        final String kind;
        String mid;
        String direction = "sendrecv";
        String formats;
        String streamLabel;
        String trackId;
        final List<String> codecLines = new ArrayList<>();
        final List<MediaStreamTrack> tracks = new ArrayList<>();

        MediaSection(String kind) {
            this.kind = kind;
        }

        /** "label track" from an a=msid or a=ssrc msid attribute. */
        void setMsid(String msid) {
            String[] parts = msid.trim().split(" ");
            streamLabel = parts[0];
            trackId = parts.length > 1 ? parts[1] : null;
        }
    }
}
