package tv.tok.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * ImageView whose picture can be tinted with a single colour, used for the monochrome toktv
 * icons.
 */
public class ImageView extends AppCompatImageView {

	public ImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageView(Context context) {
		super(context);
	}

	/**
	 * Paints every non-transparent pixel of the picture with the colour, keeping its alpha.
	 */
	public void setTokTvColorFilter(int color) {
		setColorFilter(color, PorterDuff.Mode.SRC_IN);
	}

	public void clearTokTvColorFilter() {
		clearColorFilter();
	}

	/**
	 * Back to a blank, untinted view, as a recycled row needs it.
	 */
	public void reset() {
		clearTokTvColorFilter();
		setImageDrawable(null);
	}
}
