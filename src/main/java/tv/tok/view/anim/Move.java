/*
 * Moves a view by a fixed offset from wherever it sits when animate() is called, by running a
 * ValueAnimator from 0 to 1 and setting the view's X and Y on each frame. A positive duration and
 * non-null interpolator set on the instance override the resource default duration and the linear
 * curve. Start and end are forwarded to onStart and onEnd, and cancel() raises a flag first so
 * onEnd reports the run as cancelled.
 */
package tv.tok.view.anim;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

import tv.tok.R;

/**
 * @brief Move animation
 */
public class Move extends ActionsAnimator {

    /**
     * Null until the first animate(), so cancel() before then does nothing.
     */
    private ValueAnimator animator;

    private float deltaX;

    private float deltaY;

    /**
     * @brief Constructor
     * @param view View to move
     * @param deltaX distance to move on x-axis
     * @param deltaY distance to move on y-axis
     */
    public Move(View view, float deltaX, float deltaY) {
        super(view);

        this.deltaX = deltaX;
        this.deltaY = deltaY;
    }

    protected boolean cancelled;

    /**
     * @see tv.tok.view.anim.ActionsAnimator#animate()
     */
    @SuppressWarnings("unchecked")
    @Override
    public void animate() {
        cancelled = false;

        // The start point is read at each animate() call, so a second run moves the view a further
        // delta from where the first one left it.
        final float startX = view.getX();
        final float startY = view.getY();

        animator = ValueAnimator.ofObject(new FloatEvaluator() {

            /** {@inheritDoc} */
            @Override
            public Float evaluate(float value, Number number1, Number number2) {
                float res = super.evaluate(value, number1, number2);

                // The evaluator returns the fraction itself, so with startX 50, deltaX 100 and
                // fraction 0.5 the view sits at x 100.
                view.setX(startX + deltaX * res);
                view.setY(startY + deltaY * res);

                onProgress(value);

                return res;
            }
        }, 0f, 1f);

        animator.addListener(new ValueAnimator.AnimatorListener() {

            /** {@inheritDoc} */
            @Override
            public void onAnimationStart(Animator animation) {
                onStart();
            }

            /** {@inheritDoc} */
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs after a cancel too, so the flag set in cancel() is what marks the run as
                // cancelled.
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
            animator.setDuration(view.getResources().getInteger(R.integer.toktv_view_move_def_duration));

        if (interpolator != null)
            animator.setInterpolator(interpolator);
        else
            animator.setInterpolator(new LinearInterpolator());

        animator.start();
    }

    /**
     * {@inheritDoc}
     * @see tv.tok.view.anim.ActionsAnimator#cancel()
     */
    @Override
    public void cancel() {
        if (animator != null) {
            // Raised before animator.cancel(), whose end callback then passes true to onEnd.
            cancelled = true;

            animator.cancel();
        }
    }
}
