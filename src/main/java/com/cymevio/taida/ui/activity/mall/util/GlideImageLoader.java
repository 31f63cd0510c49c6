/*
 * Banner image loader that casts each non-null path to Roll.DataBean and loads its logo into the
 * image view with Picasso. A null path leaves the view unchanged.
 */
package com.cymevio.taida.ui.activity.mall.util;

import android.content.Context;
import android.widget.ImageView;

import com.cymevio.taida.entity.mall.Roll;
import com.squareup.picasso.Picasso;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        if (path != null) {
            Roll.DataBean bean = (Roll.DataBean) path;
            Picasso.with(context)
                    .load(bean.logo)
                    .into(imageView);
        }
    }

}
