/*
 * Shows a short, centred toast that uses the item_text_toast layout; each call builds a new Toast
 * and stores it in a static field.
 */
package com.cymevio.taida.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cymevio.taida.R;

@SuppressWarnings("unused")
public class CustomToastUtil {
    /**
     * Holds the most recently built toast, replaced on every call.
     */
    private static Toast mToast;
    private boolean isToastShowed;

    public static void showCenterToast(Context context, @NonNull String content) {
        View view = View.inflate(context, R.layout.item_text_toast, null);
        TextView textView = (TextView) view.findViewById(R.id.item_toast_text);
        mToast = new Toast(context);
        mToast.setView(view);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.setDuration(Toast.LENGTH_SHORT);
        // The check comes after the toast is built and stored, so empty content replaces mToast
        // but shows nothing.
        if (TextUtils.isEmpty(content)) return;
        textView.setText(content);
        mToast.show();
    }
}
