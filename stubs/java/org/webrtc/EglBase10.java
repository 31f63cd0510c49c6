// Stand-in for WebRTC's org.webrtc (not loadable here, see PeerConnection): the EGL 1.0 variant of EglBase.
package org.webrtc;

public class EglBase10 extends EglBase {

    public EglBase10(EglBase.Context sharedContext, int[] configAttributes) {
        // No EGL context is created, so neither the shared context nor the config is used.
        super();
    }
}
