// Stand-in for WebRTC's org.webrtc.voiceengine (not loadable here, see org.webrtc.PeerConnection): audio device
// settings. The choice is kept; there is no OpenSL ES or Java audio path behind it.
package org.webrtc.voiceengine;

public class WebRtcAudioManager {

    private static volatile boolean blacklistDeviceForOpenSLESUsage = false;

    /** true makes WebRTC use the Java audio path instead of OpenSL ES. */
    public static void setBlacklistDeviceForOpenSLESUsage(boolean enable) {
        blacklistDeviceForOpenSLESUsage = enable;
    }
}
