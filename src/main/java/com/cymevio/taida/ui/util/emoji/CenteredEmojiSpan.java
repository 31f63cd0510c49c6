package com.cymevio.taida.ui.util.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 表情Span: draws the emoji drawable as an emojiSize square, centred on the text line.
 */
public class CenteredEmojiSpan extends ImageSpan {

    private final Context mContext;
    private final int mResourceId;
    /** largest edge in px the image is decoded to, or not above 0 for the drawable as it is */
    private final int mResolution;
    private final int mEmojiSize;
    private Drawable mDrawable;

    public CenteredEmojiSpan(Context context, int resourceId, int resolution, int emojiSize) {
        super(context, resourceId);
        mContext = context;
        mResourceId = resourceId;
        mResolution = resolution;
        mEmojiSize = emojiSize;
    }

    @Override
    public Drawable getDrawable() {
        if (mDrawable == null) {
            if (mResolution > 0) {
                // Decode bounds first, then decode sampled down to about the requested edge.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(mContext.getResources(), mResourceId, options);
                int sample = 1;
                while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= mResolution) {
                    sample *= 2;
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = sample;
                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), mResourceId, options);
                mDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
            } else {
                mDrawable = mContext.getResources().getDrawable(mResourceId);
            }
            int size = mEmojiSize > 0 ? mEmojiSize : mDrawable.getIntrinsicHeight();
            mDrawable.setBounds(0, 0, size, size);
        }
        return mDrawable;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        int size = getDrawable().getBounds().height();
        if (fm != null) {
            // Grow the line only when the emoji is taller than the text, keeping both centred on
            // the same axis.
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int textCentre = (pfm.descent + pfm.ascent) / 2;
            fm.ascent = Math.min(pfm.ascent, textCentre - size / 2);
            fm.descent = Math.max(pfm.descent, textCentre + size / 2);
            fm.top = Math.min(pfm.top, fm.ascent);
            fm.bottom = Math.max(pfm.bottom, fm.descent);
        }
        return getDrawable().getBounds().right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // y is the baseline; the text's vertical centre lies at y + (descent + ascent) / 2.
        int transY = y + (fm.descent + fm.ascent) / 2 - drawable.getBounds().height() / 2;
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
