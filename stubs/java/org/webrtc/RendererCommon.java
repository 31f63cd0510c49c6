// Stand-in for WebRTC's org.webrtc (not loadable here, see PeerConnection): renderer settings.
package org.webrtc;

public class RendererCommon {

    /** How a video frame is fitted into its view. */
    public enum ScalingType {
        /** Fills the view, cropping what overflows. */
        SCALE_ASPECT_FILL
    }

    /** What a renderer reports about the frames it draws. */
    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }

    /** Draws frames into the current EGL surface; this stand-in draws nothing. */
    public interface GlDrawer {
        void release();
    }
}
