/*
 * Pages through a list of image URLs, creating one ImageView per page on demand in
 * instantiateItem, loading it through PicassoManager and adding it to the container. The view
 * itself is returned as the page key, so isViewFromObject compares by identity and destroyItem can
 * cast the key back to a View to remove it. A null list yields no pages.
 */
package com.cymevio.taida.ui.adapter.mall;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cymevio.taida.R;
import com.cymevio.taida.util.PicassoManager;

import java.util.List;

public class GoodsDetailsBannerAdapter extends PagerAdapter {
    private List<String> images;
    private Context context;

    public GoodsDetailsBannerAdapter(Context context, List<String> images) {
        this.images = images;
        this.context = context;
    }

    @Override
    public int getCount() {
        return null != images ? images.size() : 0;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String path = images.get(position);
        ImageView imageView = new ImageView(context);
        PicassoManager.setImage(context, path, R.mipmap.ic_launcher, R.mipmap.ic_launcher, imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
