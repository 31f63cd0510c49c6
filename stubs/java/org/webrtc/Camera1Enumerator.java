// Stand-in for WebRTC's org.webrtc (not loadable here, see PeerConnection): lists the device's cameras through
// android.hardware.Camera and makes capturers for them. The capturers keep their running state and open no camera:
// without a media engine no frame would go anywhere.
package org.webrtc;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

public class Camera1Enumerator {

    public Camera1Enumerator(boolean captureToTexture) {
    }

    /** "Camera N, Facing front|back", one per camera. */
    public String[] getDeviceNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            names.add("Camera " + i + ", Facing "
                    + (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back"));
        }
        return names.toArray(new String[names.size()]);
    }

    public boolean isFrontFacing(String deviceName) {
        return deviceName.endsWith("Facing front");
    }

    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new StandInCapturer();
    }

    private static class StandInCapturer implements CameraVideoCapturer {
        private boolean capturing;
        private boolean disposed;

        @Override
        public synchronized void startCapture(int width, int height, int framerate) {
            if (disposed) {
                throw new IllegalStateException("capturer disposed");
            }
            capturing = true;
        }

        @Override
        public synchronized void stopCapture() {
            capturing = false;
        }

        @Override
        public synchronized void dispose() {
            capturing = false;
            disposed = true;
        }
    }
}
