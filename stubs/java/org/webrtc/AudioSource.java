// Stand-in for WebRTC's org.webrtc (not loadable here, see PeerConnection): the source an audio track is made
// from. Nothing is captured.
package org.webrtc;

public class AudioSource {

    AudioSource() {
    }
}
