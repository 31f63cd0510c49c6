package tv.tok.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Horizontal counterpart of {@link ScrollView}, used by the recent list bar, which needs only the
 * platform scrolling (scrollTo, scrollBy, getScrollX).
 */
public class HorizontalScrollView extends android.widget.HorizontalScrollView {

	public HorizontalScrollView(Context context) {
		super(context);
	}

	public HorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
