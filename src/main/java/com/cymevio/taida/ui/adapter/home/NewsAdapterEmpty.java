/*
 * Adapter adding nothing to BaseAdapter; it only passes the context up.
 */
package com.cymevio.taida.ui.adapter.home;

import android.content.Context;

import com.cymevio.taida.ui.common.BaseAdapter;

public class NewsAdapterEmpty extends BaseAdapter {

    public NewsAdapterEmpty(Context context) {
        super(context);
    }
}
