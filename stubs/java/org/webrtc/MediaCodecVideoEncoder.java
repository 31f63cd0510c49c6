// Stand-in for WebRTC's org.webrtc (not loadable here, see PeerConnection): asks the device for hardware encoders.
package org.webrtc;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

public class MediaCodecVideoEncoder {

    private static final String H264_MIME_TYPE = "video/avc";

    /** Whether the device has a hardware (not Google/Android software) H.264 encoder. */
    public static boolean isH264HwSupported() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            String name = info.getName();
            if (name.startsWith("OMX.google.") || name.startsWith("c2.android.")) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(H264_MIME_TYPE)) {
                    return true;
                }
            }
        }
        return false;
    }
}
