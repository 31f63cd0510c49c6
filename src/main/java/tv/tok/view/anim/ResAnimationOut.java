package tv.tok.view.anim;

import android.view.View;

/**
 * @brief Animator that plays an animation resource on the view and hides it at the end
 */
public abstract class ResAnimationOut extends ResAnimation {

    public ResAnimationOut(View view, int animRes) {
        super(view, animRes);
    }

    /**
     * The view no longer counts as visible (INVISIBLE) from the start, though the animation still
     * draws it: a fade-in started before the end sees it hidden, and its animation takes the place
     * of this one, so the view ends visible.
     */
    @Override
    public void animate() {
        super.animate();
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * The view is hidden (GONE) when the animation ends, also when it was cancelled, so the view
     * never stays half faded.
     */
    @Override
    protected void onEnd(boolean cancelled) {
        view.setVisibility(View.GONE);
        super.onEnd(cancelled);
    }
}
