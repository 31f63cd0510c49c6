package tv.tok.emojicon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws emoji with the images of the app instead of the system font: an emoji whose code point has
 * a drawable named "emoji_" plus the code point in lowercase hex (emoji_1f604 for U+1F604) is
 * replaced by that image. Emoji without an image are left to the system font.
 */
public class EmojiconHandler {

    /** Drawable id by code point; 0 when the app has no image for it. */
    private static final Map<Integer, Integer> drawableIds = new HashMap<Integer, Integer>();

    /**
     * @param size side of the emoji images, in pixels
     */
    public static void addEmojis(Context context, SpannableStringBuilder text, int size) {
        int length = text.length();
        int i = 0;
        while (i < length) {
            int codePoint = Character.codePointAt(text, i);
            int charCount = Character.charCount(codePoint);
            // the symbol blocks (arrows to dingbats) and the emoji planes
            if ((codePoint >= 0x2100 && codePoint <= 0x2BFF) || (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)) {
                int resId = getDrawableId(context, codePoint);
                if (resId != 0) {
                    Drawable drawable = ContextCompat.getDrawable(context, resId);
                    if (drawable != null) {
                        drawable.setBounds(0, 0, size, size);
                        text.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), i, i + charCount,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            i += charCount;
        }
    }

    private static int getDrawableId(Context context, int codePoint) {
        synchronized (drawableIds) {
            Integer resId = drawableIds.get(codePoint);
            if (resId == null) {
                resId = context.getResources().getIdentifier("emoji_" + Integer.toHexString(codePoint), "drawable",
                        context.getPackageName());
                drawableIds.put(codePoint, resId);
            }
            return resId;
        }
    }
}
