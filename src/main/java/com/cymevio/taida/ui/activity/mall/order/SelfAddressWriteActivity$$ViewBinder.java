/*
 * Binds the four views of the pickup-contact form onto SelfAddressWriteActivity's fields and
 * releases them. bind finds each view by id in the source, which ButterKnife treats as required,
 * and casts it to the field's type. unbind nulls all four fields so the activity stops referencing
 * the views.
 */
package com.cymevio.taida.ui.activity.mall.order;

import android.view.View;

import com.cymevio.taida.R;

public class SelfAddressWriteActivity$$ViewBinder<T extends com.cymevio.taida.ui.activity.mall.order.SelfAddressWriteActivity> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.order_self_username_ed, "field 'order_self_username_ed'");
        target.order_self_username_ed = finder.castView(view, R.id.order_self_username_ed, "field 'order_self_username_ed'");
        view = finder.findRequiredView(source, R.id.order_self_tell_ed, "field 'order_self_tell_ed'");
        target.order_self_tell_ed = finder.castView(view, R.id.order_self_tell_ed, "field 'order_self_tell_ed'");
        view = finder.findRequiredView(source, R.id.self_set_default, "field 'self_set_default'");
        target.self_set_default = finder.castView(view, R.id.self_set_default, "field 'self_set_default'");
        view = finder.findRequiredView(source, R.id.add_self_dress_btn, "field 'add_self_dress_btn'");
        target.add_self_dress_btn = finder.castView(view, R.id.add_self_dress_btn, "field 'add_self_dress_btn'");
    }

    /**
     * Mirrors bind field for field; any view added there needs clearing here too.
     */
    @Override
    public void unbind(T target) {
        target.order_self_username_ed = null;
        target.order_self_tell_ed = null;
        target.self_set_default = null;
        target.add_self_dress_btn = null;
    }
}
