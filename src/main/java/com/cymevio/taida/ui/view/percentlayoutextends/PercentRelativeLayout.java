package com.cymevio.taida.ui.view.percentlayoutextends;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.cymevio.taida.R;

/**
 * RelativeLayout whose children may give app:layout_widthPercent / app:layout_heightPercent (a
 * fraction such as "50%") of this layout's size in place of a fixed width or height.
 */
public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context) {
        super(context);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        boolean knownWidth = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        boolean knownHeight = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child.getLayoutParams() instanceof LayoutParams)) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Percentages are applied to this layout's own size, before RelativeLayout measures
            // the child.
            if (lp.widthPercent >= 0 && knownWidth) {
                lp.width = Math.round(width * lp.widthPercent);
            }
            if (lp.heightPercent >= 0 && knownHeight) {
                lp.height = Math.round(height * lp.heightPercent);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public static class LayoutParams extends RelativeLayout.LayoutParams {
        /** 宽、高占父布局的比例, negative when not given */
        public float widthPercent = -1f;
        public float heightPercent = -1f;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.PercentRelativeLayout_Layout);
            widthPercent = a.getFraction(R.styleable.PercentRelativeLayout_Layout_layout_widthPercent, 1, 1, -1f);
            heightPercent = a.getFraction(R.styleable.PercentRelativeLayout_Layout_layout_heightPercent, 1, 1, -1f);
            a.recycle();
        }
    }
}
