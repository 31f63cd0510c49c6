package tv.tok.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * Shows up to two initials in place of a missing picture. The round background comes from the
 * layout.
 */
public class InitialsView extends TextView {

	public InitialsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public InitialsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InitialsView(Context context) {
		super(context);
	}

	/**
	 * Null shows nothing.
	 */
	public void setInitials(String initials) {
		setText(initials != null ? initials : "");
	}

	/**
	 * Takes the first letter of the first and of the last word, e.g. "Ada King Lovelace" gives
	 * "AL" and "ada" gives "A". Null or blank input shows nothing.
	 */
	public void setInitialsFrom(String name) {
		StringBuilder builder = new StringBuilder();
		if (name != null) {
			String[] words = name.trim().split("\\s+");
			if (words.length > 0 && words[0].length() > 0) {
				builder.appendCodePoint(words[0].codePointAt(0));
				if (words.length > 1) {
					builder.appendCodePoint(words[words.length - 1].codePointAt(0));
				}
			}
		}
		setInitials(builder.toString().toUpperCase(Locale.getDefault()));
	}
}
