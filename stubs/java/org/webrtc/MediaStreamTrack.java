// Stand-in for WebRTC's org.webrtc (not loadable here, see PeerConnection): an audio or video track of a stream.
// No media flows through it; enabled is kept as set.
package org.webrtc;

public abstract class MediaStreamTrack {

    private final String id;
    private volatile boolean enabled = true;

    MediaStreamTrack(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public boolean enabled() {
        return enabled;
    }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }
}
