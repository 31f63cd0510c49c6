// Stand-in for WebRTC's org.webrtc.PeerConnectionFactory (the served libjingle is older than the code and its
// native engine can't load on the JVM): makes PeerConnections, local MediaStreams and their tracks. Its
// PeerConnections report to their observers on one "signaling" thread the factory owns until dispose().
package org.webrtc;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class PeerConnectionFactory {

    private final ExecutorService signalingThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "signaling");
            thread.setDaemon(true);
            return thread;
        }
    });

    public PeerConnectionFactory() {
    }

    /** The ICE servers are not contacted: the connection has no network transport. */
    public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers, MediaConstraints constraints,
                                               PeerConnection.Observer observer) {
        return new PeerConnection(signalingThread, constraints, observer);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource();
    }

    /** A source fed by the capturer once its capture is started; this stand-in's capturers deliver no frames. */
    public VideoSource createVideoSource(VideoCapturer capturer) {
        return new VideoSource();
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id);
    }

    /** Stops the signaling thread once the callbacks already queued have run; dispose the connections first. */
    public void dispose() {
        signalingThread.shutdown();
    }
}
