package tv.tok.conference.janus;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import java.util.concurrent.CountDownLatch;

import org.webrtc.EglBase;
import org.webrtc.EglRenderer;
import org.webrtc.GlRectDrawer;
import org.webrtc.RendererCommon;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoTrack;

/**
 * A TextureView that draws the frames of one video track through an EglRenderer, and reports the
 * first frame and every resolution change to its VideoSurfaceListener.
 */
public class VideoSurface extends TextureView implements TextureView.SurfaceTextureListener,
        VideoRenderer.Callbacks, RendererCommon.RendererEvents {

    private final VideoSurfaceListener listener;
    private final EglRenderer eglRenderer;

    private final Object layoutLock = new Object();
    private RendererCommon.RendererEvents rendererEvents;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
    private boolean firstFrameRendered;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;

    private VideoRenderer videoRenderer;
    private VideoTrack videoTrack;

    /**
     * The feed id names the EGL renderer, for logs.
     */
    public VideoSurface(Context context, String feedId, VideoSurfaceListener listener) {
        super(context);
        this.listener = listener;
        this.eglRenderer = new EglRenderer(feedId);
        setSurfaceTextureListener(this);
    }

    /**
     * Must come before the first frame. rendererEvents hears the first frame and resolution
     * changes; passing the surface itself forwards them to its VideoSurfaceListener.
     */
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        synchronized (layoutLock) {
            this.rendererEvents = rendererEvents;
            firstFrameRendered = false;
            frameWidth = 0;
            frameHeight = 0;
            frameRotation = 0;
        }
        eglRenderer.init(sharedContext, EglBase.CONFIG_PLAIN, new GlRectDrawer());
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        synchronized (layoutLock) {
            this.scalingType = scalingType;
        }
        updateLayoutAspectRatio(getWidth(), getHeight());
    }

    public void setMirror(boolean mirror) {
        eglRenderer.setMirror(mirror);
    }

    /**
     * The renderer that feeds this surface, taken off its track again by release().
     */
    public void setVideoRenderer(VideoRenderer videoRenderer) {
        this.videoRenderer = videoRenderer;
    }

    public void setVideoTrack(VideoTrack videoTrack) {
        this.videoTrack = videoTrack;
    }

    /**
     * Takes the renderer off its track and releases the EGL renderer. No frame is drawn after
     * this.
     */
    public void release() {
        if (videoTrack != null && videoRenderer != null) {
            videoTrack.removeRenderer(videoRenderer);
        }
        eglRenderer.release();
    }

    /**
     * Blanks the image and forgets the track, the renderer and the frame seen last.
     */
    public void clear() {
        eglRenderer.clearImage();
        videoTrack = null;
        videoRenderer = null;
        synchronized (layoutLock) {
            rendererEvents = null;
            firstFrameRendered = false;
            frameWidth = 0;
            frameHeight = 0;
            frameRotation = 0;
        }
    }

    // VideoRenderer.Callbacks: called on the thread that delivers the track's frames.
    @Override
    public void renderFrame(VideoRenderer.I420Frame frame) {
        RendererCommon.RendererEvents events;
        boolean resolutionChanged;
        boolean first;
        synchronized (layoutLock) {
            events = rendererEvents;
            resolutionChanged = frame.width != frameWidth || frame.height != frameHeight
                    || frame.rotationDegree != frameRotation;
            if (resolutionChanged) {
                frameWidth = frame.width;
                frameHeight = frame.height;
                frameRotation = frame.rotationDegree;
            }
            first = !firstFrameRendered;
            firstFrameRendered = true;
        }

        if (resolutionChanged && events != null) {
            events.onFrameResolutionChanged(frame.width, frame.height, frame.rotationDegree);
        }

        eglRenderer.renderFrame(frame);

        if (first && events != null) {
            events.onFirstFrameRendered();
        }
    }

    // RendererCommon.RendererEvents
    @Override
    public void onFirstFrameRendered() {
        if (listener != null) {
            listener.onFirstFrame(this);
        }
    }

    @Override
    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
        if (listener != null) {
            listener.onFrameResolutionChanged(this, videoWidth, videoHeight, rotation);
        }
    }

    // TextureView.SurfaceTextureListener
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        eglRenderer.createEglSurface(surface);
        updateLayoutAspectRatio(width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        updateLayoutAspectRatio(width, height);
    }

    /**
     * Waits until the renderer has let go of the surface, so the texture can be destroyed.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        final CountDownLatch completion = new CountDownLatch(1);
        eglRenderer.releaseEglSurface(new Runnable() {
            @Override
            public void run() {
                completion.countDown();
            }
        });
        try {
            completion.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * With SCALE_ASPECT_FILL the frames are cropped to the view's own shape; otherwise they keep
     * theirs.
     */
    private void updateLayoutAspectRatio(int width, int height) {
        boolean fill;
        synchronized (layoutLock) {
            fill = scalingType == RendererCommon.ScalingType.SCALE_ASPECT_FILL;
        }
        if (fill && width > 0 && height > 0) {
            eglRenderer.setLayoutAspectRatio((float) width / height);
        } else {
            eglRenderer.setLayoutAspectRatio(0f);
        }
    }
}
