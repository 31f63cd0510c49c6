package tv.tok.conference.janus;

/**
 * Frame reports of a VideoSurface, on the thread that delivers the frames.
 */
interface VideoSurfaceListener {

    void onFirstFrame(VideoSurface videoSurface);

    void onFrameResolutionChanged(VideoSurface videoSurface, int width, int height, int rotation);
}
