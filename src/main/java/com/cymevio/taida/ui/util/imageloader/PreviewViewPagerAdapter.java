package com.cymevio.taida.ui.util.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cymevio.taida.ui.util.utils.BitmapUtil;

import java.util.List;

/**
 * 图片预览的ViewPager适配器: one page per local image path, decoded in the background scaled
 * down to imageSize ({width, height} of the pager).
 */
public class PreviewViewPagerAdapter extends PagerAdapter {

    private List<String> mPaths;
    private Context mContext;
    private int[] mImageSize;

    public PreviewViewPagerAdapter(List<String> paths, Context context, int[] imageSize) {
        this.mPaths = paths;
        this.mContext = context;
        this.mImageSize = imageSize;
    }

    public String getItem(int position) {
        return mPaths.get(position);
    }

    @Override
    public int getCount() {
        return mPaths.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... params) {
                return BitmapUtil.decodeSampledBitmapFromResource(params[0], mImageSize[0], mImageSize[1]);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }.execute(mPaths.get(position));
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
