/*
 * Loads banner images: the banner's ImageLoader hook hands each path to Picasso, which fetches it
 * into the given ImageView.
 */
package com.cymevio.taida.ui.activity.mall.details;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.youth.banner.loader.ImageLoader;

public class Glide extends ImageLoader  {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // 使用 Picasso 加载图片
        if (path != null) {
            // The path must be a String; any other type throws ClassCastException here.
            Picasso.with(context).load((String) path).into(imageView);
        }
    }
}
