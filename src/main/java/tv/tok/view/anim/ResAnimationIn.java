package tv.tok.view.anim;

import android.view.View;

/**
 * @brief Animator that makes the view visible and plays an animation resource on it
 */
public abstract class ResAnimationIn extends ResAnimation {

    public ResAnimationIn(View view, int animRes) {
        super(view, animRes);
    }

    /**
     * The view is visible for the whole animation and stays visible after it.
     */
    @Override
    public void animate() {
        view.setVisibility(View.VISIBLE);
        super.animate();
    }
}
