package com.cymevio.taida.ui.util.emoji;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that shows the emoji texts of its content (e.g. "[哈哈]") as emoji images the height
 * of the text.
 */
public class EmojiTextView extends TextView {

    public EmojiTextView(Context context) {
        super(context);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Spans already on the text (e.g. clickable names) are kept.
     */
    public void setEmojiText(CharSequence text) {
        Paint.FontMetricsInt fm = getPaint().getFontMetricsInt();
        setText(EmojiParser.getInstance(getContext()).addEmojiSpans(text, fm.descent - fm.ascent));
    }
}
