/*
 * Returns a drawable sized to a given pixel height, with its width scaled to keep the intrinsic
 * aspect ratio.
 */
package com.cymevio.taida.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class DrawableUtil {

    public static Drawable getFixedHeightDrawable(Context ctx, int resId, int height) {
        Drawable d = ctx.getResources().getDrawable(resId);
        // For example, an intrinsic size of 40x30 at height 20 gives
        // ceil(20*40/30)=ceil(26.67)=27.
        int newWidth = (int) Math.ceil((float) height * d.getIntrinsicWidth() / d.getIntrinsicHeight());
        d.setBounds(0, 0, newWidth, height);
        return d;
    }

}
