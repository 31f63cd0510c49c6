package tv.tok.view.anim;

import android.view.View;
import android.view.animation.Interpolator;

/**
 * @brief Base class of the view animations: holds the target view, the duration, the interpolator
 * and the start and end listeners. Subclasses run the animation in animate() and report back
 * through onStart(), onProgress() and onEnd().
 */
public abstract class ActionsAnimator {

    /**
     * Called once when the animation actually starts.
     */
    public interface ActionsAnimatorStartListener {
        void onAnimationStart(ActionsAnimator actionsAnimator);
    }

    /**
     * Called once when the animation ends. finished is false when it was cancelled.
     */
    public interface ActionsAnimatorEndListener {
        void onAnimationEnd(ActionsAnimator actionsAnimator, boolean finished);
    }

    protected View view;

    /**
     * 0 or less lets the subclass pick its default duration.
     */
    protected long duration;

    /**
     * Null lets the subclass pick its default interpolator.
     */
    protected Interpolator interpolator;

    // Package-private so AnimationGroup can chain its own end listener after the caller's.
    ActionsAnimatorStartListener startListener;
    ActionsAnimatorEndListener endListener;

    /**
     * @brief Constructor
     * @param view View to animate
     */
    public ActionsAnimator(View view) {
        this.view = view;
    }

    public ActionsAnimator setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public ActionsAnimator setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public ActionsAnimator setStartListener(ActionsAnimatorStartListener startListener) {
        this.startListener = startListener;
        return this;
    }

    public ActionsAnimator setEndListener(ActionsAnimatorEndListener endListener) {
        this.endListener = endListener;
        return this;
    }

    /**
     * @brief Starts the animation. The duration, interpolator and listeners must be set before.
     */
    public void start() {
        animate();
    }

    /**
     * @brief Runs the animation on the view
     */
    public abstract void animate();

    /**
     * @brief Stops the animation; the end listener is told it did not finish
     */
    public abstract void cancel();

    protected void onStart() {
        if (startListener != null) {
            startListener.onAnimationStart(this);
        }
    }

    /**
     * Called on every frame with the interpolated fraction. Nothing else needs it here; subclasses
     * may follow the progress by overriding it.
     */
    protected void onProgress(float progress) {
    }

    /**
     * @param cancelled true when the animation was cancelled before it completed
     */
    protected void onEnd(boolean cancelled) {
        if (endListener != null) {
            endListener.onAnimationEnd(this, !cancelled);
        }
    }
}
