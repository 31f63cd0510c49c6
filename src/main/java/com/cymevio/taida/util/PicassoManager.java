package com.cymevio.taida.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class PicassoManager {

    /**
     * Matches "qiniu" anywhere in the URL, whether in the host, the path or the query.
     */
    public static boolean isQiniuImage(String url) {
        return url != null && url.contains("qiniu");
    }

    public static void setImage(Context context, String url, int errorResId, int placeholderId, ImageView imageview) {
        // A null or blank URL shows the error image at once and never reaches Picasso.
        if (url == null || url.trim().length() == 0) {
            imageview.setImageResource(errorResId);
            return;
        }
        Picasso p = Picasso.with(context);
        RequestCreator rp = p.load(url).placeholder(placeholderId).error(errorResId)
                .config(Bitmap.Config.RGB_565);
        rp.into(imageview);
    }

    public static void setImage2(Context context, String url, int errorResId, int placeholderId, ImageView imageview, int size) {
        if (url == null || url.trim().length() == 0) {
            imageview.setImageResource(errorResId);
            return;
        }
        Picasso p = Picasso.with(context);
        // Resizes to a size×size square. No crop mode is set, so non-square images are stretched.
        RequestCreator rp = p.load(url).resize(size, size).placeholder(placeholderId).error(errorResId)
                .config(Bitmap.Config.RGB_565);
        rp.into(imageview);
    }

    public static String getScaledImageUrl(String baseUrl, int w, int h) {
        if (TextUtils.isEmpty(baseUrl)) return null;
        // Appends the parameters without any qiniu check. For example, "a.jpg", 200, 100 gives
        // "a.jpg?imageView2/3/w/200/h/100".
        Logger.e("baseUrl"+ baseUrl + "?imageView2/3/w/" + w + "/h/" + h);
        return baseUrl + "?imageView2/3/w/" + w + "/h/" + h;
    }

    /**
     * Get scaled image of a network image, only for qiniu url
     *
     * @param baseUrl base url
     * @param w       width
     * @param h       height; size is only applied when both w and h are positive
     * @param q       quality, use 0 to keep the original
     * @return image url
     */
    public static String getCompressedImageUrl(String baseUrl, int w, int h, int q) {
        if (TextUtils.isEmpty(baseUrl)) return null;
        if (!isQiniuImage(baseUrl)) return baseUrl; // do not compress if not qiniu image
        // Size is added only when both sides are positive. For example, w=0 with q=75 gives
        // "?imageView2/3/format/jpg/q/75". w=200, h=100 with q=0 gives
        // "?imageView2/3/w/200/h/100".
        if (w <= 0 || h <= 0) {
            if (q <= 0) return baseUrl;
            return baseUrl + "?imageView2/3/format/jpg/q/" + q;
        }
        if (q <= 0) return baseUrl + "?imageView2/3/w/" + w + "/h/" + h;
        return baseUrl + "?imageView2/3/w/" + w + "/h/" + h + "/format/jpg/q/" + q;
    }
}
