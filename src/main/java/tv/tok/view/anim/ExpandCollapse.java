/*
 * Animates a view's layout width between two pixel values by running a ValueAnimator whose
 * evaluator writes each interpolated value into the view's layout params. The static create
 * methods build an instance and pass on only a positive duration and non-null interpolator or
 * listeners, so animate() can fall back to a resource-defined duration and an
 * accelerate-decelerate curve. Each animate() call builds and starts a new ValueAnimator and
 * forwards its start and end to onStart and onEnd. cancel() raises a flag first so onEnd learns
 * the run was cancelled.
 */
package tv.tok.view.anim;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import tv.tok.R;

/**
 * @brief Expand or collapse view to specific width from specific width
 */
public class ExpandCollapse extends ActionsAnimator {

    /**
     * Created anew by each animate() call and kept so cancel() can stop it; null until the first
     * animate(), so an earlier cancel() does nothing.
     */
    private ValueAnimator animator;

    /**
     * @see ActionsAnimator
     */
    public static ActionsAnimator create(View view, int fromWidth, int toWidth, long duration, Interpolator interpolator, ActionsAnimatorStartListener startListener, ActionsAnimatorEndListener endListener) {
        ActionsAnimator animator = new ExpandCollapse(view, fromWidth, toWidth);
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

    /**
     * @see ActionsAnimator
     */
    public static ActionsAnimator create(View view, int fromWidth, int toWidth, ActionsAnimatorStartListener startListener, ActionsAnimatorEndListener endListener) {
        return create(view, fromWidth, toWidth, 0, null, startListener, endListener);
    }

    private int fromWidth;

    private int toWidth;

    /**
     * @brief Constructor
     * @param view View to animate
     * @param fromWidth initial width
     * @param toWidth final width
     */
    public ExpandCollapse(View view, int fromWidth, int toWidth) {
        super(view);

        this.fromWidth = fromWidth;
        this.toWidth = toWidth;
    }

    /**
     * Reset by animate() and raised by cancel(); passed to onEnd to tell a cancelled run from a
     * finished one.
     */
    protected boolean cancelled;

    /**
     * @see tv.tok.view.anim.ActionsAnimator#animate()
     */
    @SuppressWarnings("unchecked")
    @Override
    public void animate() {
        cancelled = false;

        // Captured once and written on every frame, so the view must already have layout params
        // when animate() runs.
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        animator = ValueAnimator.ofObject(new FloatEvaluator() {

            /** {@inheritDoc} */
            @Override
            public Float evaluate(float value, Number number1, Number number2) {
                float res = super.evaluate(value, number1, number2);

                // The evaluator returns from + (to - from) * fraction, so going from 100 to 300 at
                // fraction 0.25 gives 150 px; rounding keeps the width a whole number.
                layoutParams.width = Math.round(res);
                // Setting the params again makes the view request a new layout, so each frame's
                // width is drawn.
                view.setLayoutParams(layoutParams);

                onProgress(value);

                return res;
            }
        }, fromWidth, toWidth);

        animator.addListener(new ValueAnimator.AnimatorListener() {

            /** {@inheritDoc} */
            @Override
            public void onAnimationStart(Animator animation) {
                onStart();
            }

            /** {@inheritDoc} */
            @Override
            public void onAnimationEnd(Animator animation) {
                // Android calls onAnimationEnd after a cancel as well, so this runs in both cases
                // and the flag tells them apart.
                onEnd(cancelled);
            }

            /** {@inheritDoc} */
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            /** {@inheritDoc} */
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        if (duration > 0)
            animator.setDuration(duration);
        else
            animator.setDuration(view.getResources().getInteger(R.integer.toktv_view_expand_collapse_duration));

        if (interpolator != null)
            animator.setInterpolator(interpolator);
        else
            animator.setInterpolator(new AccelerateDecelerateInterpolator());

        animator.start();
    }

    /**
     * {@inheritDoc}
     * @see tv.tok.view.anim.ActionsAnimator#cancel()
     */
    @Override
    public void cancel() {
        if (animator != null) {
            // Raised before animator.cancel(), which reports the end to the listener, so onEnd
            // sees true.
            cancelled = true;

            animator.cancel();
        }
    }
}
