// Stand-in for WebRTC's org.webrtc (not loadable here, see PeerConnection): the EGL context video renderers share.
// Nothing is drawn on the JVM, so no EGL display or surface is made; the object only hands out its context handle
// until release().
package org.webrtc;

import javax.microedition.khronos.egl.EGL10;

public abstract class EglBase {

    /** A handle on the shared context that renderers are initialised with. */
    public interface Context {
    }

    /** EGL attributes of an RGB888 config for OpenGL ES 2 rendering (4 is EGL_OPENGL_ES2_BIT). */
    public static final int[] CONFIG_PLAIN = {
            EGL10.EGL_RED_SIZE, 8,
            EGL10.EGL_GREEN_SIZE, 8,
            EGL10.EGL_BLUE_SIZE, 8,
            EGL10.EGL_RENDERABLE_TYPE, 4,
            EGL10.EGL_NONE
    };

    private Context eglContext = new Context() {
    };
    EglBase() {
    }

    /** Null after release(). */
    public Context getEglBaseContext() {
        return eglContext;
    }

    public void release() {
        eglContext = null;
    }
}
