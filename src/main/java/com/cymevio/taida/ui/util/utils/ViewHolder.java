package com.cymevio.taida.ui.util.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Holder of one CommonAdapter item: keeps the item view and caches the child views looked up by
 * id.
 */
public class ViewHolder {

    private final SparseArray<View> mViews;
    private final View mConvertView;
    private final ImageLoader mImageLoader;
    private int mPosition;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position, ImageLoader imageLoader) {
        this.mViews = new SparseArray<View>();
        this.mPosition = position;
        this.mImageLoader = imageLoader;
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /**
     * Reuses the holder of a recycled item view, or inflates a new item.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position, ImageLoader imageLoader) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position, imageLoader);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.mPosition = position;
        return holder;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public int getPosition() {
        return mPosition;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public ViewHolder setImageResource(int viewId, int drawableId) {
        ImageView view = getView(viewId);
        view.setImageResource(drawableId);
        return this;
    }

    /**
     * Loads a local image file into the ImageView through the adapter's ImageLoader.
     */
    public ViewHolder setImageByUrl(int viewId, String url) {
        ImageView view = getView(viewId);
        mImageLoader.loadImage(url, view);
        return this;
    }
}
