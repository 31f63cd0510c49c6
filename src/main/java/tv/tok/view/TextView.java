/*
 * Text view that applies custom attributes (an asset font, underline, caps, emoji size) and passes
 * all text through EmojiconHandler, so emoji spans use emojiconSize. Typefaces loaded from assets
 * are shared across instances, keyed by path, in a synchronized static map. When measuring or a
 * gravity change throws an index error, the text is reduced to a plain string and the call is
 * retried once.
 */
package tv.tok.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

import tv.tok.R;
import tv.tok.emojicon.EmojiconHandler;

public class TextView extends AppCompatTextView {
	private static final Map<String, Typeface> fontCache = new HashMap<String, Typeface>();

	/**
	 * Pixel size for emoji spans. It is read at each setText call, so a change through
	 * setEmojiconSize affects only text set afterwards.
	 */
	private int emojiconSize;

	public TextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(attrs);
	}

	public TextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(attrs);
	}

	public TextView(Context context) {
		super(context);
		this.emojiconSize = (int) getTextSize();
	}

	private void applyAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TokTvTextView);
		Typeface font = null;
		String fontAttr = a.getString(R.styleable.TokTvTextView_toktvFont);
		if (fontAttr != null) {
			// Failed loads are not cached, so later views retry the same path. After a failed load
			// the view keeps its default typeface.
			synchronized (fontCache) {
				font = fontCache.get(fontAttr);
				if (font == null) {
					try {
						font = Typeface.createFromAsset(getContext().getAssets(), fontAttr);
						fontCache.put(fontAttr, font);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		boolean underlined = a.getBoolean(R.styleable.TokTvTextView_toktvUnderlined, false);
		if (underlined) {
			setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		}
		boolean allCaps = a.getBoolean(R.styleable.TokTvTextView_toktvCaps, false);
		if (allCaps) {
			setAllCaps(true);
		}
		// Defaults to the current text size in pixels, for example 48 for a 16sp size at a scale
		// of 3.
		this.emojiconSize = (int) a.getDimension(R.styleable.TokTvTextView_toktvEmojiconSize, this.getTextSize());
		a.recycle();
		// Keeps the bold or italic style of the existing typeface, or uses normal style when there
		// is none.
		if (font != null) {
			Typeface currentTypeface = getTypeface();
			setTypeface(font, currentTypeface != null ? currentTypeface.getStyle() : 0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} catch (IndexOutOfBoundsException e) {
			setText(getText().toString());
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void setGravity(int gravity) {
		try {
			super.setGravity(gravity);
		} catch (IndexOutOfBoundsException e) {
			setText(getText().toString());
			super.setGravity(gravity);
		}
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		try {
			SpannableStringBuilder builder = new SpannableStringBuilder(text != null ? text : "");
			EmojiconHandler.addEmojis(this.getContext(), builder, this.emojiconSize);
			super.setText(builder, type);
		} catch (IndexOutOfBoundsException e) {
			// Retries with the plain string, which comes back through this same method.
			setText(text.toString());
		}
	}

	public void setEmojiconSize(int pixelSize) {
		this.emojiconSize = pixelSize;
	}
}
