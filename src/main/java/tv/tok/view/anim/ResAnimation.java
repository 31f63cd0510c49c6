package tv.tok.view.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * @brief Plays a view animation loaded from an anim resource. Shared by ResAnimationIn and
 * ResAnimationOut.
 */
abstract class ResAnimation extends ActionsAnimator {

    private final int animRes;

    private Animation animation;

    protected boolean cancelled;

    ResAnimation(View view, int animRes) {
        super(view);
        this.animRes = animRes;
    }

    /**
     * A non-positive duration and a null interpolator keep the values of the resource.
     */
    @Override
    public void animate() {
        cancelled = false;

        animation = AnimationUtils.loadAnimation(view.getContext(), animRes);
        if (duration > 0) {
            animation.setDuration(duration);
        }
        if (interpolator != null) {
            animation.setInterpolator(interpolator);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
                onStart();
            }

            @Override
            public void onAnimationEnd(Animation a) {
                onEnd(cancelled);
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        view.startAnimation(animation);
    }

    @Override
    public void cancel() {
        if (animation != null) {
            // Set first: clearAnimation ends the animation right away and onEnd must see it.
            cancelled = true;
            view.clearAnimation();
        }
    }
}
