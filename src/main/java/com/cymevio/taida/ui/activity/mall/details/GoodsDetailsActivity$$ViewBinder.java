/*
 * Connects GoodsDetailsActivity's two tab buttons, their RadioGroup and the ViewPager to views in
 * the layout. bind looks up each id under source and stores the cast view in the matching field,
 * and unbind clears the same four fields. bind must run after the layout is set, because every
 * lookup is required.
 */
package com.cymevio.taida.ui.activity.mall.details;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class GoodsDetailsActivity$$ViewBinder<T extends com.cymevio.taida.ui.activity.mall.details.GoodsDetailsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name if the id is absent, and castView fails if
    // the view is not of the field's type.
    view = finder.findRequiredView(source, R.id.goods_introduce, "field 'goods_introduce'");
    target.goods_introduce = finder.castView(view, R.id.goods_introduce, "field 'goods_introduce'");
    view = finder.findRequiredView(source, R.id.goods_parameter, "field 'goods_parameter'");
    target.goods_parameter = finder.castView(view, R.id.goods_parameter, "field 'goods_parameter'");
    view = finder.findRequiredView(source, R.id.goods_details_radioGroup, "field 'goods_details_radioGroup'");
    target.goods_details_radioGroup = finder.castView(view, R.id.goods_details_radioGroup, "field 'goods_details_radioGroup'");
    view = finder.findRequiredView(source, R.id.goods_details_viewPager, "field 'goods_details_viewPager'");
    target.goods_details_viewPager = finder.castView(view, R.id.goods_details_viewPager, "field 'goods_details_viewPager'");
  }

  @Override public void unbind(T target) {
    target.goods_introduce = null;
    target.goods_parameter = null;
    target.goods_details_radioGroup = null;
    target.goods_details_viewPager = null;
  }
}
