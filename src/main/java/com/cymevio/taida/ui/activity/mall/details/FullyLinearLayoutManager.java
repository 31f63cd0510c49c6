package com.cymevio.taida.ui.activity.mall.details;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * LinearLayoutManager that measures every item, so a wrap_content RecyclerView inside a
 * ScrollView is as tall (or wide) as all its items together.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    private final Rect insets = new Rect();

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return false;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int paddingH = getPaddingLeft() + getPaddingRight();
        int paddingV = getPaddingTop() + getPaddingBottom();
        int width = 0;
        int height = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
            calculateItemDecorationsForChild(view, insets);
            int usedH = paddingH + p.leftMargin + p.rightMargin + insets.left + insets.right;
            int usedV = paddingV + p.topMargin + p.bottomMargin + insets.top + insets.bottom;
            view.measure(ViewGroup.getChildMeasureSpec(widthSpec, usedH, p.width),
                    ViewGroup.getChildMeasureSpec(heightSpec, usedV, p.height));
            int w = view.getMeasuredWidth() + usedH - paddingH;
            int h = view.getMeasuredHeight() + usedV - paddingV;
            recycler.recycleView(view);
            if (getOrientation() == VERTICAL) {
                height += h;
                width = Math.max(width, w);
            } else {
                width += w;
                height = Math.max(height, h);
            }
        }
        width += paddingH;
        height += paddingV;
        if (widthMode == View.MeasureSpec.EXACTLY) {
            width = View.MeasureSpec.getSize(widthSpec);
        }
        if (heightMode == View.MeasureSpec.EXACTLY) {
            height = View.MeasureSpec.getSize(heightSpec);
        }
        setMeasuredDimension(width, height);
    }
}
