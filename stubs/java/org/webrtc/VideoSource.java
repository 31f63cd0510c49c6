// Stand-in for WebRTC's org.webrtc (not loadable here, see PeerConnection): the source a video track is made from.
// Nothing is captured.
package org.webrtc;

public class VideoSource {

    VideoSource() {
    }
}
