package com.cymevio.taida.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * 尺寸换算
 */
public class DensityUtil {

    /**
     * dp to px, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Width of the activity's display in pixels.
     */
    public static int getMobileWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * size in the given TypedValue unit (e.g. COMPLEX_UNIT_DIP) converted to pixels.
     */
    public static float getRawSize(Context context, int unit, int size) {
        return TypedValue.applyDimension(unit, size, context.getResources().getDisplayMetrics());
    }
}
