package tv.tok.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

import tv.tok.R;

/**
 * EditText that applies an asset font, underline and caps from the toktv attributes, the same ones
 * {@link TextView} reads.
 */
public class EditText extends AppCompatEditText {
	/**
	 * Shared by all instances and guarded by its own lock. A failed load is not cached.
	 */
	private static final Map<String, Typeface> fontCache = new HashMap<String, Typeface>();

	public EditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(attrs);
	}

	public EditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(attrs);
	}

	public EditText(Context context) {
		super(context);
	}

	private void applyAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TokTvTextView);
		Typeface font = null;
		String fontAttr = a.getString(R.styleable.TokTvTextView_toktvFont);
		if (fontAttr != null) {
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
		if (a.getBoolean(R.styleable.TokTvTextView_toktvUnderlined, false)) {
			setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		}
		if (a.getBoolean(R.styleable.TokTvTextView_toktvCaps, false)) {
			setAllCaps(true);
		}
		a.recycle();
		if (font != null) {
			Typeface currentTypeface = getTypeface();
			// Keeps the current style (bold or italic) when switching to the custom font.
			setTypeface(font, currentTypeface != null ? currentTypeface.getStyle() : 0);
		}
	}
}
