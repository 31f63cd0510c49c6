// Stand-in for WebRTC's org.webrtc (not loadable here, see PeerConnection): a source of video frames, such as a
// camera. No frame is delivered here.
package org.webrtc;

public interface VideoCapturer {

    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void dispose();
}
