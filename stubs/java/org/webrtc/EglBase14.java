// Stand-in for WebRTC's org.webrtc (not loadable here, see PeerConnection): the EGL 1.4 variant of EglBase.
package org.webrtc;

import android.os.Build;

public class EglBase14 extends EglBase {

    /** EGL 1.4 (android.opengl.EGL14) exists from API 18 on. */
    public static boolean isEGL14Supported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public EglBase14(EglBase.Context sharedContext, int[] configAttributes) {
        // No EGL context is created, so neither the shared context nor the config is used.
        super();
    }
}
