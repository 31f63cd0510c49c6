/*
 * Copies each view that OrderActivity needs out of its layout into the activity's fields, and
 * clears those fields again later. bind looks up every id through the Finder and casts the view it
 * finds to the field's declared type. unbind sets the same 24 fields back to null.
 * ButterKnife.bind on the activity leads to bind here, and ButterKnife.unbind leads to unbind, so
 * the fields are only usable between those two calls. Because the fields are assigned directly,
 * OrderActivity has to keep them package-private rather than private.
 */
package com.cymevio.taida.ui.activity.mall.order;

import android.view.View;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

/**
 * Typed on T, so it also serves subclasses of OrderActivity; every field it writes is declared in
 * OrderActivity.
 */
public  class OrderActivity$$ViewBinder<T extends OrderActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view takes two steps. findRequiredView looks the id up in source and fails with an error
   * that names the field if the layout lacks that id. castView then converts the view to the
   * field's type and fails with the same description if the view is of another kind. One missing
   * or wrongly typed view therefore stops the whole bind, and the fields after it stay unset. The
   * local view is reused for every lookup.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // castView infers its return type from the field it is assigned to, so this TextView and the
    // ImageView in the next pair need no explicit cast.
    view = (View) finder.findRequiredView(source, R.id.order_dress_emptys, "field 'order_dress_emptys'");
    target.order_dress_emptys = finder.castView(view, R.id.order_dress_emptys, "field 'order_dress_emptys'");
    view = (View) finder.findRequiredView(source, R.id.order_user_setdress, "field 'order_user_setdress'");
    target.order_user_setdress = finder.castView(view, R.id.order_user_setdress, "field 'order_user_setdress'");
    view = (View) finder.findRequiredView(source, R.id.order_goods1, "field 'order_goods1'");
    target.order_goods1 = finder.castView(view, R.id.order_goods1, "field 'order_goods1'");
    view = (View) finder.findRequiredView(source, R.id.order_goods2, "field 'order_goods2'");
    target.order_goods2 = finder.castView(view, R.id.order_goods2, "field 'order_goods2'");
    view = (View) finder.findRequiredView(source, R.id.order_goods3, "field 'order_goods3'");
    target.order_goods3 = finder.castView(view, R.id.order_goods3, "field 'order_goods3'");
    view = (View) finder.findRequiredView(source, R.id.order_goods_more, "field 'order_goods_more'");
    target.order_goods_more = finder.castView(view, R.id.order_goods_more, "field 'order_goods_more'");
    view = (View) finder.findRequiredView(source, R.id.order_goods_sum, "field 'order_goods_sum'");
    target.order_goods_sum = finder.castView(view, R.id.order_goods_sum, "field 'order_goods_sum'");
    view = (View) finder.findRequiredView(source, R.id.order_goods_price, "field 'order_goods_price'");
    target.order_goods_price = finder.castView(view, R.id.order_goods_price, "field 'order_goods_price'");
    view = (View) finder.findRequiredView(source, R.id.order_goods_ll, "field 'order_goods_ll'");
    target.order_goods_ll = finder.castView(view, R.id.order_goods_ll, "field 'order_goods_ll'");
    view = (View) finder.findRequiredView(source, R.id.address_ll, "field 'address_ll'");
    target.address_ll = finder.castView(view, R.id.address_ll, "field 'address_ll'");
    // noself and self are the two CheckBoxes that OrderActivity makes act as one choice between
    // delivery and self pick-up; both must exist in the layout.
    view = (View) finder.findRequiredView(source, R.id.noself, "field 'noself'");
    target.noself = finder.castView(view, R.id.noself, "field 'noself'");
    view = (View) finder.findRequiredView(source, R.id.self, "field 'self'");
    target.self = finder.castView(view, R.id.self, "field 'self'");
    view = (View) finder.findRequiredView(source, R.id.user_address_ll, "field 'user_address_ll'");
    target.user_address_ll = finder.castView(view, R.id.user_address_ll, "field 'user_address_ll'");
    view = (View) finder.findRequiredView(source, R.id.order_user_name, "field 'order_user_name'");
    target.order_user_name = finder.castView(view, R.id.order_user_name, "field 'order_user_name'");
    view = (View) finder.findRequiredView(source, R.id.order_user_tell, "field 'order_user_tell'");
    target.order_user_tell = finder.castView(view, R.id.order_user_tell, "field 'order_user_tell'");
    view = (View) finder.findRequiredView(source, R.id.order_user_adress, "field 'order_user_adress'");
    target.order_user_adress = finder.castView(view, R.id.order_user_adress, "field 'order_user_adress'");
    view = (View) finder.findRequiredView(source, R.id.user_address_self_ll, "field 'user_address_self_ll'");
    target.user_address_self_ll = finder.castView(view, R.id.user_address_self_ll, "field 'user_address_self_ll'");
    view = (View) finder.findRequiredView(source, R.id.user_address_self_name, "field 'user_address_self_name'");
    target.user_address_self_name = finder.castView(view, R.id.user_address_self_name, "field 'user_address_self_name'");
    view = (View) finder.findRequiredView(source, R.id.user_address_self_tell, "field 'user_address_self_tell'");
    target.user_address_self_tell = finder.castView(view, R.id.user_address_self_tell, "field 'user_address_self_tell'");
    view = (View) finder.findRequiredView(source, R.id.order_distribution, "field 'order_distribution'");
    target.order_distribution = finder.castView(view, R.id.order_distribution, "field 'order_distribution'");
    view = (View) finder.findRequiredView(source, R.id.order_distribution_set, "field 'order_distribution_set'");
    target.order_distribution_set = finder.castView(view, R.id.order_distribution_set, "field 'order_distribution_set'");
    view = (View) finder.findRequiredView(source, R.id.order_goods_price_sum, "field 'order_goods_price_sum'");
    target.order_goods_price_sum = finder.castView(view, R.id.order_goods_price_sum, "field 'order_goods_price_sum'");
    view = (View) finder.findRequiredView(source, R.id.order_goosd_price_real, "field 'order_goosd_price_real'");
    target.order_goosd_price_real = finder.castView(view, R.id.order_goosd_price_real, "field 'order_goosd_price_real'");
    view = (View) finder.findRequiredView(source, R.id.order_btn, "field 'order_btn'");
    target.order_btn = finder.castView(view, R.id.order_btn, "field 'order_btn'");
  }

  /**
   * Drops every view reference so the activity no longer holds the view tree. It reads no views,
   * so it also works if bind stopped partway. None of these fields may be used again until bind
   * runs.
   */
  @Override public void unbind(T target) {
    target.order_dress_emptys = null;
    target.order_user_setdress = null;
    target.order_goods1 = null;
    target.order_goods2 = null;
    target.order_goods3 = null;
    target.order_goods_more = null;
    target.order_goods_sum = null;
    target.order_goods_price = null;
    target.order_goods_ll = null;
    target.address_ll = null;
    target.noself = null;
    target.self = null;
    target.user_address_ll = null;
    target.order_user_name = null;
    target.order_user_tell = null;
    target.order_user_adress = null;
    target.user_address_self_ll = null;
    target.user_address_self_name = null;
    target.user_address_self_tell = null;
    target.order_distribution = null;
    target.order_distribution_set = null;
    target.order_goods_price_sum = null;
    target.order_goosd_price_real = null;
    target.order_btn = null;
  }
}
