/*
 * Serves a list with a fixed count of 20 rows, each inflated from the item_news layout. No data
 * list is held here, and filling each row is left to the superclass.
 */
package com.cymevio.taida.ui.adapter.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cymevio.taida.R;
import com.cymevio.taida.ui.common.BaseAdapter;

import java.util.List;

/**
 * 描述：新闻adapter
 */
public class HomeAdapter extends BaseAdapter<List> {

    public HomeAdapter(Context context) {
        super(context);
    }

    @Override
    public void initItemView(int position, View convertView, ViewGroup parent) {
        super.initItemView(position, convertView, parent);
    }

    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.item_news, null);
    }

    @Override
    public int getCount() {
        return 20;
    }


    @Override
    protected boolean isRelayout() {
        return false;
    }

}
