// Stand-in for WebRTC's org.webrtc (not loadable here, see PeerConnection): draws the frames it is given into an
// EGL surface made on a view's SurfaceTexture. Without a media engine no frame arrives and no EGL surface is made;
// it keeps the surface, mirror and aspect settings as set and counts the frames handed to it.
package org.webrtc;

import android.graphics.SurfaceTexture;

public class EglRenderer implements VideoRenderer.Callbacks {

    private final String name;
    private final Object lock = new Object();
    private EglBase.Context sharedContext;
    private RendererCommon.GlDrawer drawer;
    private SurfaceTexture surface;
    private boolean mirror;
    private float layoutAspectRatio;
    private int framesReceived;

    public EglRenderer(String name) {
        this.name = name;
    }

    public void init(EglBase.Context sharedContext, int[] configAttributes, RendererCommon.GlDrawer drawer) {
        synchronized (lock) {
            if (this.drawer != null) {
                throw new IllegalStateException(name + " already initialized");
            }
            this.sharedContext = sharedContext;
            this.drawer = drawer;
        }
    }

    public void createEglSurface(SurfaceTexture surfaceTexture) {
        synchronized (lock) {
            surface = surfaceTexture;
        }
    }

    /** completionCallback runs once the surface is let go. */
    public void releaseEglSurface(Runnable completionCallback) {
        synchronized (lock) {
            surface = null;
        }
        completionCallback.run();
    }

    public void setMirror(boolean mirror) {
        synchronized (lock) {
            this.mirror = mirror;
        }
    }

    /** Frames are cropped to this width/height ratio; 0 keeps their own. */
    public void setLayoutAspectRatio(float layoutAspectRatio) {
        synchronized (lock) {
            this.layoutAspectRatio = layoutAspectRatio;
        }
    }

    /** Would paint the surface black; there is nothing drawn to clear. */
    public void clearImage() {
    }

    public void release() {
        synchronized (lock) {
            if (drawer != null) {
                drawer.release();
            }
            drawer = null;
            sharedContext = null;
            surface = null;
        }
    }

    /** A frame is dropped unless the renderer is initialised and has a surface to draw into. */
    @Override
    public void renderFrame(VideoRenderer.I420Frame frame) {
        synchronized (lock) {
            if (drawer != null && surface != null) {
                framesReceived++;
            }
        }
    }
}
