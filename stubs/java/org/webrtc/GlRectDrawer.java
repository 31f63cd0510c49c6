// Stand-in for WebRTC's org.webrtc (not loadable here, see PeerConnection): the drawer that renders a frame as a
// full-view rectangle. Without a media engine there is no frame and no GL program to draw it with.
package org.webrtc;

public class GlRectDrawer implements RendererCommon.GlDrawer {

    public GlRectDrawer() {
    }

    @Override
    public void release() {
    }
}
