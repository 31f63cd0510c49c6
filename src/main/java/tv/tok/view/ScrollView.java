/*
 * Scroll view that reports scroll offset changes to an optional listener and, in touch-traversable
 * mode, only handles touches that land on a visible descendant tagged "alwaysTouchable".
 * Interception and touch handling share one recursive hit test in screen coordinates, so any other
 * touch is left for the views beneath.
 */
package tv.tok.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class ScrollView extends android.widget.ScrollView {
	public interface OnScrollListener {
		void onScrollChanged2(ScrollView scrollView, int l, int t, int oldl, int oldt);
	}
	
	private OnScrollListener onScrollListener = null;
	/**
	 * Off by default, so the view scrolls like the base class.
	 */
	private boolean touchTraversable = false;
	
	public ScrollView(Context context) {
		super(context);
	}
	
	public ScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onScrollChanged2(this, l, t, oldl, oldt);
		}
	}
	
	public void setTouchTraversable(boolean traversable) {
		touchTraversable = traversable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// On a miss, the children still get the touch, but no scroll drag can start from it.
		if (touchTraversable && !hitTestAlwaysTouchable(this, ev.getRawX(), ev.getRawY())) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false leaves the event unconsumed, and any throwable from the base handling is
		// also reported as unhandled.
		if (touchTraversable && !hitTestAlwaysTouchable(this, ev.getRawX(), ev.getRawY())) {
			return false;
		}
		try {
			return super.onTouchEvent(ev);
		} catch (Throwable e) {
			return false;
		}
	}
	
	/**
	 * Tagged children are matched by their bounds on screen, edges included, and their own
	 * children are not searched. Untagged groups are searched, and invisible subtrees are skipped.
	 * A tagged child at (100, 200) that is 50 wide and 40 high matches a touch at (150, 240).
	 */
	private boolean hitTestAlwaysTouchable(ViewGroup view, float rawX, float rawY) {
		for (int index=0; index < view.getChildCount(); index++) {
			View child = view.getChildAt(index);
			if (child.getVisibility() != View.VISIBLE) {
				continue;
			}
			if ("alwaysTouchable".equals(child.getTag())) {
				int[] loc = new int[2];
				child.getLocationOnScreen(loc);
				int left = loc[0];
				int top = loc[1];
				int w = child.getWidth();
				int h = child.getHeight();
				if (rawX >= left && rawX <= left + w && rawY >= top && rawY <= top + h) {
					return true;
				}
			} else if (child instanceof ViewGroup) {
				if (hitTestAlwaysTouchable((ViewGroup)child, rawX, rawY)) {
					return true;
				}
			}
		}
		return false;
	}
}
