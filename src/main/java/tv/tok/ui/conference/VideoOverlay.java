/*
 * A floating overlay that hosts a video view inside its container, shows a circular progress bar
 * and, while loading, a loader view with a colour pulse on that bar. setVideoView swaps the hosted
 * view and setProgress forwards to the bar. setLoading toggles the loader and starts or ends a 500
 * ms animation that restarts itself after each pulse. The pulse shifts the bar's progress colour
 * to its border colour and back. Both colours are read once in the constructor, so every pulse
 * returns the bar to its original tint.
 */
package tv.tok.ui.conference;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import tv.tok.R;
import tv.tok.view.CircularProgressBar;

class VideoOverlay extends FloatingOverlay {
    private FrameLayout container;
    private CircularProgressBar progressBar;
    private View loader;
    private View videoView;
    private Animator loadingAnimator;
    private int progressColor;
    private int borderColor;
    private boolean loading = false;


    public VideoOverlay(Context context) {
        super(context, R.layout.toktv_activity_videoconference_video);

        container = (FrameLayout) findViewById(R.id.toktv_container);
        progressBar = (CircularProgressBar) findViewById(R.id.toktv_progress);
        loader = findViewById(R.id.toktv_loader);
        progressColor = progressBar.getProgressColor();
        borderColor = progressBar.getBorderColor();
    }


    /**
     * Passing the view already hosted does nothing, and passing null only removes the current one.
     * An incoming view is detached from any other parent first, because Android lets a view have
     * only one parent and addView rejects a view that already has one.
     */
    public void setVideoView(View view) {
        if (view == videoView) {
            return;
        }

        if (videoView != null) {
            container.removeView(videoView);
        }
        videoView = view;

        if (videoView != null) {
            ViewParent viewParent = videoView.getParent();
            if (viewParent != null && viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(videoView);
            }
            container.addView(videoView);
        }
    }


    public void setProgress(float progress) {
        progressBar.setProgress(progress);
    }


    /**
     * A call with the current value does nothing, so a running pulse is not restarted by repeated
     * calls. Hiding uses INVISIBLE, which keeps the loader's layout space.
     */
    public void setLoading(boolean loading) {
        if (loading != this.loading) {
            this.loading = loading;

            if (this.loading) {
                loader.setVisibility(View.VISIBLE);
                startLoadingAnimation();
            } else {
                loader.setVisibility(View.INVISIBLE);
                stopLoadingAnimation();
            }
        }
    }


    private void startLoadingAnimation() {
        if (loadingAnimator != null) {
            loadingAnimator.end();
            loadingAnimator = null;
        }

        // Keyframes go from the progress colour to the border colour and back. ArgbEvaluator
        // blends each colour channel separately; interpolating the packed int directly would pass
        // through unrelated hues. ObjectAnimator drives the bar through its progressColor setter.
        ObjectAnimator a = ObjectAnimator.ofInt(progressBar, "progressColor", progressColor, borderColor, progressColor);
        a.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After each 500 ms pulse, the animation restarts while loading stays true. Only
                // the current pulse restarts; setLoading(false) ends it at once and the loop stops.
                if (animation == loadingAnimator) {
                    loadingAnimator = null;
                    if (loading) {
                        startLoadingAnimation();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        a.setEvaluator(new ArgbEvaluator());
        a.setInterpolator(new AccelerateDecelerateInterpolator());
        // A single 500 ms pulse; the end listener restarts it while loading stays true.
        a.setDuration(500);
        loadingAnimator = a;
        a.start();
    }


    /**
     * end, unlike cancel, jumps to the last keyframe, so the bar is left showing its original
     * progress colour.
     */
    private void stopLoadingAnimation() {
        if (loadingAnimator != null) {
            loadingAnimator.end();
            loadingAnimator = null;
        }
    }
}
