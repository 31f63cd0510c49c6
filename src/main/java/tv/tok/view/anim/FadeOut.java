/*
 * Fades a view out using a fixed fade-out animation resource handed to ResAnimationOut. The create
 * overloads build the animator and set only a positive duration and non-null interpolator or
 * listeners.
 */
package tv.tok.view.anim;

import android.view.View;
import android.view.animation.Interpolator;

import tv.tok.R;

public class FadeOut extends ResAnimationOut {

    /**
     * Creates a fade-out animator; a non-positive duration or null arguments keep the defaults.
     */
    public static ActionsAnimator create(View view, long duration, Interpolator interpolator, ActionsAnimatorStartListener startListener, ActionsAnimatorEndListener endListener) {
        ActionsAnimator animator = new FadeOut(view);
        if (duration > 0) {
            animator.setDuration(duration);
        }
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        if (startListener != null) {
            animator.setStartListener(startListener);
        }
        if (endListener != null) {
            animator.setEndListener(endListener);
        }
        return animator;
    }

    public static ActionsAnimator create(View view, ActionsAnimatorStartListener startListener, ActionsAnimatorEndListener endListener) {
        // Passes 0 and null so duration and interpolator stay at whatever the base class uses.
        return create(view, 0, null, startListener, endListener);
    }

    public static ActionsAnimator create(View view) {
        return create(view, 0, null, null, null);
    }

    public FadeOut(View view) {
        // The resource id alone selects the fade effect; all playing is left to ResAnimationOut.
        super(view, R.anim.toktv_view_fade_out);
    }
}
