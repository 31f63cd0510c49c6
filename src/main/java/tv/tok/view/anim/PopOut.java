/*
 * Plays a pop-out animation resource on a view through ResAnimationOut. The create method sets
 * only a positive duration and non-null interpolator or listeners on the new instance.
 */
package tv.tok.view.anim;

import android.view.View;
import android.view.animation.Interpolator;

import tv.tok.R;

public class PopOut extends ResAnimationOut {

    /**
     * Creates a pop-out animator; a non-positive duration or null arguments keep the defaults.
     */
    public static ActionsAnimator create(View view, long duration, Interpolator interpolator, ActionsAnimatorStartListener startListener, ActionsAnimatorEndListener endListener) {
        ActionsAnimator animator = new PopOut(view);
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

    public static ActionsAnimator create(View view) {
        // Uses 0 and null throughout, so the base class keeps its defaults and no listeners are
        // set.
        return create(view, 0, null, null, null);
    }

    public PopOut(View view) {
        // The pop effect comes from this resource id; ResAnimationOut does the playing.
        super(view, R.anim.toktv_view_pop_out);
    }
}
