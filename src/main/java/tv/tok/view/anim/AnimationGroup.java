package tv.tok.view.anim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @brief Starts several animators together and reports once all of them have ended
 */
public class AnimationGroup {

    public interface Listener {
        void onFinished(AnimationGroup completedAnimations);
    }

    private final List<ActionsAnimator> animators = new ArrayList<ActionsAnimator>();

    private final Map<ActionsAnimator.ActionsAnimatorEndListener, ActionsAnimator.ActionsAnimatorEndListener> wrapped =
            new HashMap<ActionsAnimator.ActionsAnimatorEndListener, ActionsAnimator.ActionsAnimatorEndListener>();

    private Listener listener;

    private int running;

    public void add(ActionsAnimator animator) {
        animators.add(animator);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Each animator's own end listener still runs, before the group counts it. An empty group
     * finishes right away.
     */
    public void start() {
        running = animators.size();
        if (running == 0) {
            finish();
            return;
        }
        for (ActionsAnimator animator : animators) {
            final ActionsAnimator.ActionsAnimatorEndListener current = animator.endListener;
            final ActionsAnimator.ActionsAnimatorEndListener ownListener =
                    wrapped.containsKey(current) ? wrapped.remove(current) : current;
            ActionsAnimator.ActionsAnimatorEndListener wrapper = new ActionsAnimator.ActionsAnimatorEndListener() {
                @Override
                public void onAnimationEnd(ActionsAnimator actionsAnimator, boolean finished) {
                    if (ownListener != null) {
                        ownListener.onAnimationEnd(actionsAnimator, finished);
                    }
                    running--;
                    if (running == 0) {
                        finish();
                    }
                }
            };
            wrapped.put(wrapper, ownListener);
            animator.setEndListener(wrapper);
        }
        // Started only after every listener is in place, as an animator may end synchronously.
        for (ActionsAnimator animator : new ArrayList<ActionsAnimator>(animators)) {
            animator.start();
        }
    }

    private void finish() {
        if (listener != null) {
            listener.onFinished(this);
        }
    }
}
