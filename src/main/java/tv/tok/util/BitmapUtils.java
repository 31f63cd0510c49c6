/*
 * Scales images for display. circleCrop fills a square of the given diameter with the source
 * image, centred and cut to a circle with transparent corners. decodeSampledBitmap reads a content
 * URI twice: first for its dimensions only, then to decode it shrunk by a power-of-two factor
 * chosen so that both sides stay at or above the requested size.
 */
package tv.tok.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import java.io.InputStream;

/**
 * Helper methods for bitmaps
 */
public class BitmapUtils {

    /**
     * Returns null for a null source. The source is scaled to cover the whole square, so the
     * shorter side fits the diameter and the longer one overflows equally on both ends. For a
     * 200x100 source and diameter 100, scale is max(0.5, 1) = 1 and offsetX is (100 - 200) / 2 =
     * -50, so 50 pixels are cut from each side. A diameter under 0.5 rounds to 0, which
     * Bitmap.createBitmap rejects.
     */
    public static Bitmap circleCrop(Bitmap src, float diameter) {
        if (src == null) {
            return null;
        }

        // Compute scaling factor
        float srcWidth = src.getWidth();
        float srcHeight = src.getHeight();
        float scale = Math.max(diameter / srcWidth, diameter / srcHeight);
        float scaledWidth = scale * srcWidth;
        float scaledHeight = scale * srcHeight;
        float offsetX = (diameter - scaledWidth) / 2;
        float offsetY = (diameter - scaledHeight) / 2;

        // Create circular bitmap and compute source and destination rects
        Bitmap bmp = Bitmap.createBitmap(Math.round(diameter), Math.round(diameter), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // Clears the canvas to fully transparent, so everything outside the circle stays
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xFF424242);
        float cx = diameter / 2;
        float cy = diameter / 2;
        float radius = diameter / 2;
        canvas.drawCircle(cx, cy, radius, paint);
        // SRC_IN keeps the source colour only where the circle already has alpha, so the circle's
        // grey never shows and the anti-aliased rim gives a soft edge.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Rect srcRect = null; // use whole image
        RectF destRect = new RectF(offsetX, offsetY,
            offsetX + scaledWidth, offsetY + scaledHeight);
        canvas.drawBitmap(src, srcRect, destRect, paint);
        return bmp;
    }

    /**
     * Any failure is rethrown as an Exception with the URI in its message and the cause attached,
     * including a null stream, unreadable header data or a null decoded bitmap.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int reqWidth, int reqHeight)
            throws Exception {
        int inSampleSize = 1;

        // First decode with inJustDecodeBounds=true to check dimensions
        InputStream input = null;
        try {
            input = context.getContentResolver().openInputStream(uri);
            if (input == null) {
                throw new Exception("Not found (stream is null)");
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, options);
            input.close();

            // Check that the image could be decoded
            if (options.outWidth == -1 || options.outHeight == -1) {
                throw new Exception("Unable to decode bitmap");
            }

            // Calculate inSampleSize
            while (options.outWidth >= 2 * reqWidth && options.outHeight >= 2 * reqHeight) {
                inSampleSize *= 2;
                options.outWidth /= 2;
                options.outHeight /= 2;
            }

            // Decode bitmap with inSampleSize set
            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;
            // The first stream was used up by the bounds pass, so a fresh one is opened; the
            // finally block closes this second one.
            input = context.getContentResolver().openInputStream(uri);
            Bitmap bmp = BitmapFactory.decodeStream(input, null, options);
            if (bmp == null) {
                throw new Exception("Unable to decode bitmap");
            }

            // Done
            return bmp;
        }
        catch (Throwable error) {
            throw new Exception("Unable to load bitmap from URI: " + uri, error);
        }
        finally {
            IoUtils.closeInputStream(input);
        }
    }
}
