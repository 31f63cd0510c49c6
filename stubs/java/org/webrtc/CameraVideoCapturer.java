// Stand-in for WebRTC's org.webrtc (not loadable here, see PeerConnection): a capturer bound to one camera.
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {

    /** Camera state reports; this stand-in opens no camera and reports nothing. */
    interface CameraEventsHandler {
        void onCameraError(String errorDescription);

        void onCameraOpening(String cameraName);

        void onCameraClosed();
    }
}
