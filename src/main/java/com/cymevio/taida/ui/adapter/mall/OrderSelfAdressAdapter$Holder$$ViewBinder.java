/*
 * Shows a list of self-pickup addresses in a RecyclerView, copying the views of an
 * OrderSelfAdressAdapter.Holder into its fields. bind looks each view up by id in the source view
 * and casts it to the field's type, and unbind clears the same six fields.
 */
package com.cymevio.taida.ui.adapter.mall;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class OrderSelfAdressAdapter$Holder$$ViewBinder<T extends OrderSelfAdressAdapter.Holder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error that names the quoted field when the id is absent from
    // the row layout. castView does the same when the view is not the expected widget type, so a
    // layout change shows up at bind time rather than as a later null.
    view = finder.findRequiredView(source, R.id.self_address_ll, "field 'self_address_ll'");
    target.self_address_ll = (LinearLayout) finder.castView(view, R.id.self_address_ll, "field 'self_address_ll'");
    view = finder.findRequiredView(source, R.id.self_address_name_tv, "field 'self_address_name_tv'");
    target.self_address_name_tv = (TextView) finder.castView(view, R.id.self_address_name_tv, "field 'self_address_name_tv'");
    view = finder.findRequiredView(source, R.id.self_address_tel_tv, "field 'self_address_tel_tv'");
    target.self_address_tel_tv = (TextView) finder.castView(view, R.id.self_address_tel_tv, "field 'self_address_tel_tv'");
    view = finder.findRequiredView(source, R.id.defulat_cb, "field 'defulat_cb'");
    target.defulat_cb = (CheckBox) finder.castView(view, R.id.defulat_cb, "field 'defulat_cb'");
    view = finder.findRequiredView(source, R.id.ed_tv, "field 'ed_tv'");
    target.ed_tv = (TextView) finder.castView(view, R.id.ed_tv, "field 'ed_tv'");
    view = finder.findRequiredView(source, R.id.delet_tv, "field 'delet_tv'");
    target.delet_tv = (TextView) finder.castView(view, R.id.delet_tv, "field 'delet_tv'");
  }

  @Override public void unbind(T target) {
    target.self_address_ll = null;
    target.self_address_name_tv = null;
    target.self_address_tel_tv = null;
    target.defulat_cb = null;
    target.ed_tv = null;
    target.delet_tv = null;
  }
}
