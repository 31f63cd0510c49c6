package com.cymevio.taida.ui.util.emoji;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText whose content shows its emoji texts (e.g. "[哈哈]") as emoji images; the text itself
 * keeps the emoji texts, so getText().toString() is what gets sent.
 */
public class EmojiEditText extends EditText {

    public EmojiEditText(Context context) {
        super(context);
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the whole content; the cursor goes to the start, so callers set the selection
     * again afterwards.
     */
    public void setEmojiText(String text) {
        Paint.FontMetricsInt fm = getPaint().getFontMetricsInt();
        setText(EmojiParser.getInstance(getContext()).addEmojiSpans(text, fm.descent - fm.ascent));
    }
}
