/*
 * Connects six views to a GoodsParameterFragment's fields and later lets go of them. bind looks up
 * each id in the source, casts it to the field's declared type and stores it on the target. unbind
 * sets the same six fields back to null. bind has to run before the fragment touches these fields,
 * and unbind after it is done with them.
 */
package com.cymevio.taida.ui.activity.mall.details;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class GoodsParameterFragment$$ViewBinder<T extends com.cymevio.taida.ui.activity.mall.details.GoodsParameterFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each id goes through ButterKnife's findRequiredView, then castView. The quoted field name is
   * only used in the error message, so a layout missing any of these six ids fails here instead of
   * leaving a null field.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.goods_parameter_brand_text, "field 'goods_parameter_brand_text'");
    target.goods_parameter_brand_text = (TextView) finder.castView(view, R.id.goods_parameter_brand_text, "field 'goods_parameter_brand_text'");
    view = (View) finder.findRequiredView(source, R.id.goods_parameter_size_text, "field 'goods_parameter_size_text'");
    target.goods_parameter_size_text = (TextView) finder.castView(view, R.id.goods_parameter_size_text, "field 'goods_parameter_size_text'");
    view = (View) finder.findRequiredView(source, R.id.goods_parameter_color_text, "field 'goods_parameter_color_text'");
    target.goods_parameter_color_text = (TextView) finder.castView(view, R.id.goods_parameter_color_text, "field 'goods_parameter_color_text'");
    view = (View) finder.findRequiredView(source, R.id.goods_details_shopping_cart, "field 'goods_details_shopping_cart'");
    target.goods_details_shopping_cart = (LinearLayout) finder.castView(view, R.id.goods_details_shopping_cart, "field 'goods_details_shopping_cart'");
    view = (View) finder.findRequiredView(source, R.id.goods_details_add_shopping_cart, "field 'goods_details_add_shopping_cart'");
    target.goods_details_add_shopping_cart = (LinearLayout) finder.castView(view, R.id.goods_details_add_shopping_cart, "field 'goods_details_add_shopping_cart'");
    view = (View) finder.findRequiredView(source, R.id.include_add_cart, "field 'include_add_cart'");
    target.include_add_cart = (LinearLayout) finder.castView(view, R.id.include_add_cart, "field 'include_add_cart'");
  }

  /**
   * Every field assigned in bind must be cleared here as well, so the fragment keeps no reference
   * to views after its layout is gone.
   */
  @Override
  public void unbind(T target) {
    target.goods_parameter_brand_text = null;
    target.goods_parameter_size_text = null;
    target.goods_parameter_color_text = null;
    target.goods_details_shopping_cart = null;
    target.goods_details_add_shopping_cart = null;
    target.include_add_cart = null;
  }
}
