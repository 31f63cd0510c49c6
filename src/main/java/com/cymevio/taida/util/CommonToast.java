/*
 * Builds a Toast centred on the screen from the common_toast layout, with an optional image and
 * optional text; the caller must call show() on the result.
 */
package com.cymevio.taida.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvino.library.util.CheckUtil;
import com.cymevio.taida.R;

@SuppressWarnings("WeakerAccess")
public class CommonToast extends Toast {

    /**
     * Plain constructor that uses the toast's default view.
     */
    public CommonToast(Context context) {
        super(context);
    }

    public static Toast makeText(Context context, int lResId, CharSequence text, int duration) {
        Toast lResult = new Toast(context);
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.common_toast, null);
        ImageView tv = (ImageView) v.findViewById(R.id.common_toast_image);
        TextView tv2 = (TextView) v.findViewById(R.id.common_toast_content);
        // The image view is made visible and filled only when this check passes; otherwise it
        // keeps the visibility set in the layout.
        if (!CheckUtil.isEmpty(lResId)) {
            tv.setVisibility(View.VISIBLE);
            tv.setImageResource(lResId);
        }
        // Likewise, the text view is shown and filled only for non-empty text.
        if (!CheckUtil.isEmpty(text)) {
            tv2.setVisibility(View.VISIBLE);
            tv2.setText(text);
        }
        lResult.setView(v);
        // Zero offsets keep it at the exact centre.
        lResult.setGravity(Gravity.CENTER, 0, 0);
        lResult.setDuration(duration);
        return lResult;
    }
}
