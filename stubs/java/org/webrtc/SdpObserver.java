// Stand-in for WebRTC's org.webrtc (not loadable here, see PeerConnection): results of creating and setting
// session descriptions, called back on the factory's signaling thread.
package org.webrtc;

public interface SdpObserver {

    void onCreateSuccess(SessionDescription sessionDescription);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
