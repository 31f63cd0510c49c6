/*
 * Subclasses SmartRefreshLayout without overriding anything, passing each standard view
 * constructor straight to the parent so the layout can be built in code or inflated from XML.
 */
package com.cymevio.taida.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class MySmatrRefreshLayout extends SmartRefreshLayout{

    private boolean canFling = false;

    public MySmatrRefreshLayout(Context context) {
        super(context);
    }

    public MySmatrRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySmatrRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
