/*
 * Connects BindPhoneActivity's seven layout views to its fields and makes taps on btNext call
 * OnNext and taps on btVerify call getVerify. bind has to run before the activity touches any of
 * those fields, and unbind clears them again afterwards.
 */
package com.cymevio.taida.ui.activity.user;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cymevio.taida.R;

public class BindPhoneActivity$$ViewBinder<T extends BindPhoneActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with an error if the id is not in the inflated layout. The quoted
        // description is the text that error names, so a missing view is reported by its field
        // name.
        view = finder.findRequiredView(source, R.id.fragment_user_title_sliding_lLay, "field 'fragment_user_title_sliding_lLay'");
        target.fragment_user_title_sliding_lLay = finder.castView(view, R.id.fragment_user_title_sliding_lLay, "field 'fragment_user_title_sliding_lLay'");
        view = finder.findRequiredView(source, R.id.common_left_lLay, "field 'common_left_lLay'");
        target.common_left_lLay = finder.castView(view, R.id.common_left_lLay, "field 'common_left_lLay'");
        view = finder.findRequiredView(source, R.id.common_title_text, "field 'common_title_text'");
        target.common_title_text = finder.castView(view, R.id.common_title_text, "field 'common_title_text'");
        // The description names both the field and the handler because this one view backs a field
        // and also carries a click listener.
        view = finder.findRequiredView(source, R.id.btNext, "field 'btNext' and method 'OnNext'");
        target.btNext = finder.castView(view, R.id.btNext, "field 'btNext'");
        // DebouncingOnClickListener drops repeated taps that arrive before the earlier tap has
        // been dispatched, so a fast double tap on Next starts only one verification request.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnNext();
            }
        });
        view = finder.findRequiredView(source, R.id.btVerify, "field 'btVerify' and method 'getVerify'");
        target.btVerify = finder.castView(view, R.id.btVerify, "field 'btVerify'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.getVerify();
            }
        });
        view = finder.findRequiredView(source, R.id.tvPhone, "field 'tvPhone'");
        target.tvPhone = finder.castView(view, R.id.tvPhone, "field 'tvPhone'");
        view = finder.findRequiredView(source, R.id.tvVerify, "field 'tvVerify'");
        target.tvVerify = finder.castView(view, R.id.tvVerify, "field 'tvVerify'");
    }

    @Override
    public void unbind(T target) {
        // Every field that bind assigned is set back to null, so the activity no longer holds
        // views from the old layout once it is unbound.
        target.fragment_user_title_sliding_lLay = null;
        target.common_left_lLay = null;
        target.common_title_text = null;
        target.btNext = null;
        target.btVerify = null;
        target.tvPhone = null;
        target.tvVerify = null;
    }
}
