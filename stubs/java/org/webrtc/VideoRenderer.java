// Stand-in for WebRTC's org.webrtc (not loadable here, see PeerConnection): connects a VideoTrack to the view that
// draws its frames. Without a media engine no frame is ever delivered.
package org.webrtc;

public class VideoRenderer {

    /** A decoded frame's size and rotation. */
    public static class I420Frame {
        public final int width;
        public final int height;
        public final int rotationDegree;

        public I420Frame(int width, int height, int rotationDegree) {
            this.width = width;
            this.height = height;
            this.rotationDegree = rotationDegree;
        }
    }

    /** Implemented by the view that draws the frames. */
    public interface Callbacks {
        void renderFrame(I420Frame frame);
    }

    final Callbacks callbacks;

    public VideoRenderer(Callbacks callbacks) {
        this.callbacks = callbacks;
    }
}
