package com.galvino.library.net;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import com.galvino.library.util.CheckUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

/**
 * Loads images into ImageViews through Picasso. Urls may be http(s) or "file:///" paths.
 */
public class ImageLoading {

    private static ImageLoading instance;

    private final Transformation circleTransformation = new CircleTransformation();

    private ImageLoading() {
    }

    public static synchronized ImageLoading getInstance() {
        if (instance == null) {
            instance = new ImageLoading();
        }
        return instance;
    }

    public void downLoadImage(ImageView imageView, String url, int placeholderRes) {
        downLoadImage(imageView, url, placeholderRes, false);
    }

    /**
     * Shows placeholderRes while loading and when the load fails. An empty url shows only the
     * placeholder. isCircle crops the image to a circle, as for user avatars.
     */
    public void downLoadImage(ImageView imageView, String url, int placeholderRes, boolean isCircle) {
        RequestCreator request = Picasso.with(imageView.getContext())
                .load(CheckUtil.isEmpty(url) ? null : url)
                .placeholder(placeholderRes)
                .error(placeholderRes);
        if (isCircle) {
            request.transform(circleTransformation);
        }
        request.into(imageView);
    }

    /**
     * Crops the centre square of the bitmap and masks it to a circle.
     */
    private static class CircleTransformation implements Transformation {

        @Override
        public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
            if (squared != source) {
                source.recycle();
            }

            // ARGB_8888 keeps the corners outside the circle transparent.
            Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            squared.recycle();
            return result;
        }

        @Override
        public String key() {
            return "circle";
        }
    }
}
