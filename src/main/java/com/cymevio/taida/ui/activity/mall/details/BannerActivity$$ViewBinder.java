/*
 * Binds BannerActivity's three view fields to views looked up by id in the source, and clears them
 * again on unbind. Each lookup is required, so a layout lacking one of these ids fails at bind
 * time with the quoted field name in the message.
 */
package com.cymevio.taida.ui.activity.mall.details;

import android.view.View;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class BannerActivity$$ViewBinder<T extends BannerActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.details_banner, "field 'details_banner'");
    target.details_banner = finder.castView(view, R.id.details_banner, "field 'details_banner'");
    view = finder.findRequiredView(source, R.id.goods_details_banner_begin, "field 'goods_details_banner_begin'");
    target.goods_details_banner_begin = finder.castView(view, R.id.goods_details_banner_begin, "field 'goods_details_banner_begin'");
    view = finder.findRequiredView(source, R.id.goods_details_banner_end, "field 'goods_details_banner_end'");
    target.goods_details_banner_end = finder.castView(view, R.id.goods_details_banner_end, "field 'goods_details_banner_end'");
  }

  @Override
  public void unbind(T target) {
    // Nulls the fields so the activity no longer holds the views after unbinding.
    target.details_banner = null;
    target.goods_details_banner_begin = null;
    target.goods_details_banner_end = null;
  }
}
