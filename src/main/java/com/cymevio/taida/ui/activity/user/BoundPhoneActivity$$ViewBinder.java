/*
 * Connects BoundPhoneActivity's two inputs and two buttons to its fields. No listeners are set
 * here because the activity registers itself in setWidgetState, and unbind sets all four back to
 * null.
 */
package com.cymevio.taida.ui.activity.user;

import android.view.View;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class BoundPhoneActivity$$ViewBinder<T extends BoundPhoneActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with an error naming the quoted field if this id is not in the
        // inflated layout.
        view = finder.findRequiredView(source, R.id.phonenum_et, "field 'phonenum_et'");
        target.phonenum_et = finder.castView(view, R.id.phonenum_et, "field 'phonenum_et'");
        view = finder.findRequiredView(source, R.id.verificationcode_et, "field 'verificationcode_et'");
        target.verificationcode_et = finder.castView(view, R.id.verificationcode_et, "field 'verificationcode_et'");
        view = finder.findRequiredView(source, R.id.get_verificationcode_btn, "field 'get_verificationcode_btn'");
        target.get_verificationcode_btn = finder.castView(view, R.id.get_verificationcode_btn, "field 'get_verificationcode_btn'");
        view = finder.findRequiredView(source, R.id.nextstep_btn, "field 'nextstep_btn'");
        target.nextstep_btn = finder.castView(view, R.id.nextstep_btn, "field 'nextstep_btn'");
    }

    @Override
    public void unbind(T target) {
        target.phonenum_et = null;
        target.verificationcode_et = null;
        target.get_verificationcode_btn = null;
        target.nextstep_btn = null;
    }
}
