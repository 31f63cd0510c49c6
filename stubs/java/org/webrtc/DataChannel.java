// Stand-in for WebRTC's org.webrtc (not loadable here, see PeerConnection): the type PeerConnection.Observer
// receives for a data channel the remote side opens. This stand-in opens none.
package org.webrtc;

public class DataChannel {

    DataChannel() {
    }
}
