package com.cymevio.taida.ui.util.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器: every item uses the layout itemLayoutId; subclasses fill it in convert.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected LayoutInflater mInflater;
    protected Context mContext;
    protected List<T> mDatas;
    protected final int mItemLayoutId;
    protected ImageLoader mImageLoader;

    public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId, ImageLoader imageLoader) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
        this.mImageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position, mImageLoader);
        convert(viewHolder, getItem(position), mImageLoader);
        return viewHolder.getConvertView();
    }

    public abstract void convert(ViewHolder helper, T item, ImageLoader imageLoader);
}
