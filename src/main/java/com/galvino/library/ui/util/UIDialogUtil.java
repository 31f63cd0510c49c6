package com.galvino.library.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Builds and shows dialogs around a view the caller inflated. The window has no title and a
 * transparent background, so the view's own background is what shows.
 */
public class UIDialogUtil {

    private static UIDialogUtil instance;

    private UIDialogUtil() {
    }

    public static synchronized UIDialogUtil getInstance() {
        if (instance == null) {
            instance = new UIDialogUtil();
        }
        return instance;
    }

    /**
     * A centred dialog, already shown when returned. cancelable lets the back key and a touch
     * outside close it.
     */
    public Dialog buildDialog(Activity activity, View view, boolean cancelable) {
        Dialog dialog = createDialog(activity, view, cancelable);
        dialog.show();
        return dialog;
    }

    /**
     * A dialog as wide as the screen, placed by gravity (e.g. Gravity.BOTTOM) and opened and
     * closed with the window animation style animStyle; already shown when returned.
     */
    public Dialog buildDialog(Activity activity, View view, int gravity, int animStyle, boolean cancelable) {
        Dialog dialog = createDialog(activity, view, cancelable);
        Window window = dialog.getWindow();
        window.setGravity(gravity);
        window.setWindowAnimations(animStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        return dialog;
    }

    private Dialog createDialog(Activity activity, View view, boolean cancelable) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }
}
