/*
 * Gives LibraryBaseAdapter fixed defaults for any item type T: isRelayout answers false, pageCount
 * is 1, and the item-view hooks are left empty.
 */
package com.cymevio.taida.ui.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galvino.library.ui.adapter.LibraryBaseAdapter;

public class BaseAdapter<T> extends LibraryBaseAdapter<T> {
    @Override
    protected boolean isRelayout() {
        return false;
    }

    public BaseAdapter(Context context) {
        super(context);
    }

    @Override
    public View getItemView() {
        return null;
    }

    @Override
    protected int pageCount() {
        return 1;
    }

    @Override
    public void initItemView(int position, View view, ViewGroup viewGroup) {

    }

}
