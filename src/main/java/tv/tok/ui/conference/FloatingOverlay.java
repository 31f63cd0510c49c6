/*
 * A FrameLayout that inflates a given layout into itself and, once started, drifts around its
 * starting margins and gently pulses its scale. startAnimations records the current left and top
 * margins as a rest point and starts three independent loops: horizontal, vertical and scale. Each
 * loop, when its animation ends naturally while running is still true, starts the next leg in the
 * opposite direction with a fresh random amplitude and duration. Animators register in
 * activeAnimators on start and leave it on end or cancel, so stopAnimations can cancel whatever is
 * in flight. The view's layout params must be MarginLayoutParams, because every margin read casts
 * to that type.
 */
package tv.tok.ui.conference;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import tv.tok.R;

class FloatingOverlay extends FrameLayout {
    /**
     * Animators currently in flight; the list also serves as the lock guarding running, so start,
     * stop and the end callbacks never interleave.
     */
    private final List<Animator> activeAnimators = new ArrayList<Animator>();
    /**
     * True between startAnimations and stopAnimations; the end callback checks it to decide
     * whether to chain the next leg.
     */
    private boolean running = false;
    /**
     * Rest margins captured at start; every leg targets base plus or minus an offset, so the drift
     * stays centred on the starting position instead of wandering away leg by leg.
     */
    private int baseLeft;
    private int baseTop;


    public FloatingOverlay(Context context, int layoutId) {
        super(context);
        LayoutInflater.from(context).inflate(layoutId, this, true);
    }


    /**
     * Calling this again while already running does nothing. Layout params must already be set on
     * the view, since they are cast and read here.
     */
    public void startAnimations() {
        synchronized (activeAnimators) {
            if (!running) {
                running = true;
                ViewGroup.MarginLayoutParams p = (MarginLayoutParams) getLayoutParams();
                baseLeft = p.leftMargin;
                baseTop = p.topMargin;
                animateHorizontal(true);
                animateVertical(true);
                animateScale(true);
            }
        }
    }


    /**
     * running is cleared before cancelling because Animator.cancel also fires onAnimationEnd, and
     * with running false that callback does not start a new leg. The removals inside the cancel
     * and end callbacks find nothing, since each animator has already been taken off the list
     * here; Java monitors are reentrant, so those callbacks can take the lock on this thread.
     */
    public void stopAnimations() {
        synchronized (activeAnimators) {
            if (running) {
                running = false;
                while (activeAnimators.size() > 0) {
                    Animator a = activeAnimators.remove(0);
                    a.cancel();
                }
            }
        }
    }


    /**
     * Each leg starts from the current left margin, not the base, so it continues smoothly from
     * where the previous leg stopped. The offset is uniform between the float_min and float_max
     * dimensions, and the duration is 1500 to 2499 ms. Example: min 4 px, max 10 px, random 0.5
     * gives offset 7; with baseLeft 100 and left true the target is 93.
     */
    final void animateHorizontal(final boolean left) {
        Resources res = getResources();
        float amOffsetMin = res.getDimension(R.dimen.toktv_videoconference_float_min);
        float amOffsetMax = res.getDimension(R.dimen.toktv_videoconference_float_max);
        float amOffset = amOffsetMin + (float) ((amOffsetMax - amOffsetMin) * Math.random());
        long duration = 1500 + (long) Math.floor(Math.random() * 1000);

        ViewGroup.MarginLayoutParams p = (MarginLayoutParams) getLayoutParams();
        float x1 = p.leftMargin;
        float x2 = left ? baseLeft - amOffset : baseLeft + amOffset;

        ValueAnimator a = ValueAnimator.ofFloat(x1, x2);
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation.isRunning()) {
                    ViewGroup.MarginLayoutParams p = (MarginLayoutParams) getLayoutParams();
                    // The animated float is rounded to whole pixels, and setLayoutParams is called
                    // again so the parent lays the view out at the new margin.
                    p.leftMargin = Math.round((float) animation.getAnimatedValue());
                    setLayoutParams(p);
                }
            }
        });
        a.setInterpolator(new AccelerateDecelerateInterpolator());
        a.setDuration(duration);
        a.addListener(new TrackingAnimatorListener() {
            @Override
            public void onCycleEnd() {
                // Flipping the direction makes the next leg swing back across the base point to
                // the other side.
                animateHorizontal(!left);
            }
        });
        a.start();
    }


    /**
     * Same scheme as animateHorizontal, applied to topMargin: top true targets baseTop minus the
     * offset, false targets baseTop plus it.
     */
    final void animateVertical(final boolean top) {
        Resources res = getResources();
        float amOffsetMin = res.getDimension(R.dimen.toktv_videoconference_float_min);
        float amOffsetMax = res.getDimension(R.dimen.toktv_videoconference_float_max);
        float amOffset = amOffsetMin + (float) ((amOffsetMax - amOffsetMin) * Math.random());
        long duration = 1500 + (long) Math.floor(Math.random() * 1000);

        ViewGroup.MarginLayoutParams p = (MarginLayoutParams) getLayoutParams();
        float y1 = p.topMargin;
        float y2 = top ? baseTop - amOffset : baseTop + amOffset;

        ValueAnimator a = ValueAnimator.ofFloat(y1, y2);
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation.isRunning()) {
                    ViewGroup.MarginLayoutParams p = (MarginLayoutParams) getLayoutParams();
                    p.topMargin = Math.round((float) animation.getAnimatedValue());
                    setLayoutParams(p);
                }
            }
        });
        a.setInterpolator(new AccelerateDecelerateInterpolator());
        a.setDuration(duration);
        a.addListener(new TrackingAnimatorListener() {
            @Override
            public void onCycleEnd() {
                animateVertical(!top);
            }
        });
        a.start();
    }


    /**
     * Scale legs run from the current scale to 1 minus the offset when grow is true, or 1 plus it
     * otherwise. The offset is 0.005 to 0.025; at 0.015 with grow true, both axes head to 0.985.
     * Using one target for both axes keeps the aspect ratio.
     */
    final void animateScale(final boolean grow) {
        float amScaleOffset = 0.005f + (float) (Math.random() * 0.02f);
        long duration = 1500 + (long) Math.floor(Math.random() * 1000);

        float sx1 = getScaleX();
        float sx2 = grow ? 1 - amScaleOffset : 1 + amScaleOffset;

        float sy1 = getScaleY();
        float sy2 = grow ? 1 - amScaleOffset : 1 + amScaleOffset;

        List<Animator> aa = new ArrayList<Animator>();
        aa.add(ObjectAnimator.ofFloat(this, "scaleX", sx1, sx2));
        aa.add(ObjectAnimator.ofFloat(this, "scaleY", sy1, sy2));

        // Both axes run in one AnimatorSet carrying a single listener, so each leg registers once,
        // chains once and is cancelled as a unit.
        AnimatorSet s = new AnimatorSet();
        s.playTogether(aa);
        s.setInterpolator(new AccelerateDecelerateInterpolator());
        s.setDuration(duration);
        s.addListener(new TrackingAnimatorListener() {
            @Override
            public void onCycleEnd() {
                animateScale(!grow);
            }
        });
        s.start();
    }


    /**
     * Ties animator lifecycle to activeAnimators and defers the choice of the next leg to
     * subclasses through onCycleEnd. onCycleEnd runs only after an end while running is true.
     */
    private abstract class TrackingAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
            synchronized (activeAnimators) {
                activeAnimators.add(animation);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            synchronized (activeAnimators) {
                activeAnimators.remove(animation);
                if (running) {
                    onCycleEnd();
                }
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            synchronized (activeAnimators) {
                activeAnimators.remove(animation);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        public abstract void onCycleEnd();
    }
}
