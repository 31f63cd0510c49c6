// Stand-in for WebRTC's org.webrtc (not loadable here, see PeerConnection): the type PeerConnection.Observer
// receives in onAddTrack. This stand-in reports remote media through onAddStream only.
package org.webrtc;

public class RtpReceiver {

    RtpReceiver() {
    }
}
