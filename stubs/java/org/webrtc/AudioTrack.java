// Stand-in for WebRTC's org.webrtc (not loadable here, see PeerConnection): an audio track.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {

    AudioTrack(String id) {
        super(id);
    }
}
