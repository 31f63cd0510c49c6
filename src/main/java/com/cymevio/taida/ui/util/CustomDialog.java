/*
 * Shows a dialog from a layout resource holding a close button and two panels, wallpaper and
 * activity, of which exactly one is visible. The showImage flag given at construction decides
 * which: true shows wallpaper, false shows activity. The constructors differ only in theme and
 * layout, and the two-argument one uses member_dialog. Tapping close_tv dismisses the dialog.
 */
package com.cymevio.taida.ui.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymevio.taida.R;

public class CustomDialog extends Dialog {
    Context context;
    int layoutRes;
    TextView btn;
    LinearLayout wallpaper;
    LinearLayout activity;
    boolean show = false;

    public CustomDialog(Context context, int theme, int resLayout, boolean showImage) {
        super(context,theme);
        this.context = context;
        this.layoutRes = resLayout;
        this.show = showImage;
    }
    public CustomDialog(Context context, int resLayout, boolean showImage) {
        super(context);
        this.context = context;
        this.layoutRes = resLayout;
        this.show = showImage;
    }

    public CustomDialog(Context context, boolean showImage) {
        super(context);
        this.context = context;
        this.layoutRes = R.layout.member_dialog;
        this.show = showImage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Whatever layout is passed must contain close_tv, wallpaper and activity, since each
        // lookup result is used without a null check.
        this.setContentView(layoutRes);

        btn = (TextView) this.findViewById(R.id.close_tv);
        wallpaper = (LinearLayout) this.findViewById(R.id.wallpaper);
        activity = (LinearLayout) this.findViewById(R.id.activity);
        if (show){
            wallpaper.setVisibility(View.VISIBLE);
            activity.setVisibility(View.GONE);
        }else {
            wallpaper.setVisibility(View.GONE);
            activity.setVisibility(View.VISIBLE);
        }
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();

            }
        });
    }
}
