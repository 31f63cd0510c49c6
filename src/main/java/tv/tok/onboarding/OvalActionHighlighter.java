/*
 * Concrete highlighter that supplies the oval layout and oval animation resources. Its four
 * constructors forward to the matching parent constructors, whose setup inflates and loads these
 * resources.
 */
package tv.tok.onboarding;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import tv.tok.R;

public class OvalActionHighlighter extends ActionHighlighter {
  @SuppressLint("NewApi") public OvalActionHighlighter(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  public OvalActionHighlighter(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public OvalActionHighlighter(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public OvalActionHighlighter(Context context) {
    super(context);
  }

  /**
   * Called from the parent's constructor, so it returns a constant resource id instead of using
   * instance state.
   */
  @Override protected int getActionHighlighterLayout() {
    return R.layout.toktv_onboarding_actionhighlighter_oval;
  }

  @Override protected int getActionHighlighterAnimation() {
    return R.anim.toktv_onboarding_actionhighlighter_oval;
  }
}
