package com.galvino.library.ui.util;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Scales an inflated view tree by one factor: fixed widths and heights, margins, paddings and text
 * sizes. MATCH_PARENT and WRAP_CONTENT are left as they are.
 */
public class RelayoutViewTool {

    /**
     * Call once per view tree, before it is attached: a second call scales again.
     */
    public static void relayoutViewWithScale(View view, float scale) {
        if (view == null || scale == 1f) {
            return;
        }

        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            if (params.width > 0) {
                params.width = (int) (params.width * scale);
            }
            if (params.height > 0) {
                params.height = (int) (params.height * scale);
            }
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.leftMargin = (int) (margins.leftMargin * scale);
                margins.topMargin = (int) (margins.topMargin * scale);
                margins.rightMargin = (int) (margins.rightMargin * scale);
                margins.bottomMargin = (int) (margins.bottomMargin * scale);
            }
            view.setLayoutParams(params);
        }

        view.setPadding((int) (view.getPaddingLeft() * scale), (int) (view.getPaddingTop() * scale),
                (int) (view.getPaddingRight() * scale), (int) (view.getPaddingBottom() * scale));

        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * scale);
        }

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                relayoutViewWithScale(group.getChildAt(i), scale);
            }
        }
    }
}
