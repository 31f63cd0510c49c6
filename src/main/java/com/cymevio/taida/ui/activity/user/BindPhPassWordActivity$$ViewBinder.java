/*
 * Fills the six view fields of BindPhPassWordActivity from its layout and ties the finish button's
 * click to OnFinish; unbind sets all six back to null. Each lookup throws when its id is missing
 * from the layout, and each cast throws when the view has a different type, so the layout must
 * hold all six ids with matching widget classes.
 */
package com.cymevio.taida.ui.activity.user;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cymevio.taida.R;

public class BindPhPassWordActivity$$ViewBinder<T extends com.cymevio.taida.ui.activity.user.BindPhPassWordActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The message names both the field and the method because this one lookup serves both
        // bindings.
        view = finder.findRequiredView(source, R.id.btFinish, "field 'btFinish' and method 'OnFinish'");
        target.btFinish = finder.castView(view, R.id.btFinish, "field 'btFinish'");
        // A second click that arrives before the first is handled is dropped, which keeps a quick
        // double tap from running OnFinish twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnFinish();
            }
        });
        // The field tvNewPassword is bound to the view with id tvPassword, so the field name and
        // the id differ.
        view = finder.findRequiredView(source, R.id.tvPassword, "field 'tvNewPassword'");
        target.tvNewPassword = finder.castView(view, R.id.tvPassword, "field 'tvNewPassword'");
        view = finder.findRequiredView(source, R.id.tvConfirmPassword, "field 'tvConfirmPassword'");
        target.tvConfirmPassword = finder.castView(view, R.id.tvConfirmPassword, "field 'tvConfirmPassword'");
        view = finder.findRequiredView(source, R.id.fragment_user_title_sliding_lLay, "field 'fragment_user_title_sliding_lLay'");
        target.fragment_user_title_sliding_lLay = finder.castView(view, R.id.fragment_user_title_sliding_lLay, "field 'fragment_user_title_sliding_lLay'");
        view = finder.findRequiredView(source, R.id.common_left_lLay, "field 'common_left_lLay'");
        target.common_left_lLay = finder.castView(view, R.id.common_left_lLay, "field 'common_left_lLay'");
        view = finder.findRequiredView(source, R.id.common_title_text, "field 'common_title_text'");
        target.common_title_text = finder.castView(view, R.id.common_title_text, "field 'common_title_text'");
    }

    @Override
    public void unbind(T target) {
        target.btFinish = null;
        target.tvNewPassword = null;
        target.tvConfirmPassword = null;
        target.fragment_user_title_sliding_lLay = null;
        target.common_left_lLay = null;
        target.common_title_text = null;
    }
}
