/*
 * Runs a repeating highlight pulse. show() posts a task to the main thread that starts the
 * subclass's animation. The animation listener makes the view visible while it plays and hides it
 * when it ends, and if the highlighter is still active it schedules the next run 500 ms later.
 * hide() stops the cycle by clearing the active flag, the running animation and any pending start.
 * The flag is guarded by a lock because show and hide may be called off the main thread, while all
 * view changes go through the main-looper handler.
 */
package tv.tok.onboarding;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

public abstract class ActionHighlighter extends RelativeLayout {
  /**
   * Guards active so that the end-of-animation check cannot interleave with show or hide.
   */
  private final Object lock = new Object();
  private Animation fadeAnimation;
  private Handler handler;
  private Runnable showRunnable;
  private View highlightView;
  private boolean active = false;

  public ActionHighlighter(Context context) {
    super(context);
    init(context);
  }

  public ActionHighlighter(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public ActionHighlighter(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  @SuppressLint("NewApi") public ActionHighlighter(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context);
  }

  private void init(Context context) {
    active = false;
    // Bound to the main looper so the start runnable and visibility changes run on the UI thread
    // whoever calls show or hide.
    handler = new Handler(Looper.getMainLooper());
    showRunnable = new Runnable() {
      @Override public void run() {
        highlightView.startAnimation(fadeAnimation);
      }
    };

    LayoutInflater inflater = LayoutInflater.from(context);
    // With attachToRoot true, inflate returns this layout itself, so the visibility changes below
    // apply to the whole highlighter.
    highlightView = inflater.inflate(getActionHighlighterLayout(), this, true);
    highlightView.setVisibility(View.INVISIBLE);

    // The abstract resource getters are called from the constructor, before subclass fields are
    // initialized, so implementations must return constants.
    fadeAnimation = AnimationUtils.loadAnimation(context, getActionHighlighterAnimation());
    fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) {
        highlightView.setVisibility(View.VISIBLE);
      }

      @Override public void onAnimationEnd(Animation animation) {
        highlightView.setVisibility(View.INVISIBLE);
        synchronized (lock) {
          if (active) {
            // Rescheduling only while active is what ends the loop once hide() has run.
            handler.postDelayed(showRunnable, 500);
          }
        }
      }

      @Override public void onAnimationRepeat(Animation animation) {
      }
    });
  }

  public void show() {
    synchronized (lock) {
      if (!active) {
        active = true;
        // Resetting makes a restarted pulse begin from the animation's first frame.
        fadeAnimation.reset();
        handler.post(showRunnable);
      }
    }
  }

  public void hide() {
    synchronized (lock) {
      if (active) {
        active = false;
        highlightView.clearAnimation();
        // Drops a start or restart that is already queued, so no pulse begins after hiding.
        handler.removeCallbacks(showRunnable);
        // Posted rather than applied directly so the view is touched on the main thread even when
        // hide runs elsewhere.
        handler.post(new Runnable() {
          @Override public void run() {
            highlightView.setVisibility(View.INVISIBLE);
          }
        });
      }
    }
  }

  protected abstract int getActionHighlighterLayout();

  protected abstract int getActionHighlighterAnimation();
}
