/*
 * Binds the seven views of the delivery-address form onto the matching fields of
 * OrderWriteActivity and clears them again. bind looks each view up by its resource id in the
 * source and then casts it to the field's declared type. ButterKnife's findRequiredView fails
 * rather than returning null when an id is absent, so every one of these views must exist in the
 * layout. unbind undoes the same fields so the activity no longer references them.
 */
package com.cymevio.taida.ui.activity.mall.order;

import android.view.View;

import com.cymevio.taida.R;

public class OrderWriteActivity$$ViewBinder<T extends com.cymevio.taida.ui.activity.mall.order.OrderWriteActivity> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.order_username_ed, "field 'order_username_ed'");
        target.order_username_ed = finder.castView(view, R.id.order_username_ed, "field 'order_username_ed'");
        view = finder.findRequiredView(source, R.id.order_tell_ed, "field 'order_tell_ed'");
        target.order_tell_ed = finder.castView(view, R.id.order_tell_ed, "field 'order_tell_ed'");
        view = finder.findRequiredView(source, R.id.address_real_ed, "field 'address_real_ed'");
        target.address_real_ed = finder.castView(view, R.id.address_real_ed, "field 'address_real_ed'");
        view = finder.findRequiredView(source, R.id.adress_ed, "field 'adress_ed'");
        target.adress_ed = finder.castView(view, R.id.adress_ed, "field 'adress_ed'");
        view = finder.findRequiredView(source, R.id.set_default, "field 'set_default'");
        target.set_default = finder.castView(view, R.id.set_default, "field 'set_default'");
        // The field named commit sits on the add_dress_btn id, so its description names the field
        // rather than the id.
        view = finder.findRequiredView(source, R.id.add_dress_btn, "field 'commit'");
        target.commit = finder.castView(view, R.id.add_dress_btn, "field 'commit'");
        view = finder.findRequiredView(source, R.id.adress_ll, "field 'adress_ll'");
        target.adress_ll = finder.castView(view, R.id.adress_ll, "field 'adress_ll'");
    }

    @Override
    public void unbind(T target) {
        // Each field set in bind is nulled here; a field added to bind needs a matching line in
        // this method.
        target.order_username_ed = null;
        target.order_tell_ed = null;
        target.address_real_ed = null;
        target.adress_ed = null;
        target.set_default = null;
        target.commit = null;
        target.adress_ll = null;
    }
}
