/*
 * ButterKnife binder for CommodityDetailsActivity: bind looks up fourteen views by id in the
 * source and assigns each to the matching activity field, and unbind nulls every one of them.
 * Every lookup is required, so bind needs the layout to be in place first; the activity calls
 * ButterKnife.bind right after setContentView and ButterKnife.unbind in onDestroy.
 */
package com.cymevio.taida.ui.activity.mall.details;

import android.view.View;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class CommodityDetailsActivity$$ViewBinder<T extends CommodityDetailsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // view is reused as the scratch slot for each lookup before its cast.
    View view;
    // A missing id throws here with the quoted description, so the layout must contain every one
    // of these views.
    view = finder.findRequiredView(source, R.id.share, "field 'share'");
    // castView casts to the field's declared type, so share must be an ImageView in the layout.
    target.share = finder.castView(view, R.id.share, "field 'share'");
    view = finder.findRequiredView(source, R.id.goods_details_banner, "field 'goods_details_banner'");
    // Must be a Banner, since the activity calls setImageLoader and setOnBannerListener on it.
    target.goods_details_banner = finder.castView(view, R.id.goods_details_banner, "field 'goods_details_banner'");
    view = finder.findRequiredView(source, R.id.goods_details_name, "field 'goods_details_name'");
    target.goods_details_name = finder.castView(view, R.id.goods_details_name, "field 'goods_details_name'");
    view = finder.findRequiredView(source, R.id.goods_details_price, "field 'goods_details_price'");
    target.goods_details_price = finder.castView(view, R.id.goods_details_price, "field 'goods_details_price'");
    view = finder.findRequiredView(source, R.id.goods_details, "field 'goods_details'");
    target.goods_details = finder.castView(view, R.id.goods_details, "field 'goods_details'");
    view = finder.findRequiredView(source, R.id.goods_details_specifications, "field 'goods_details_specifications'");
    target.goods_details_specifications = finder.castView(view, R.id.goods_details_specifications, "field 'goods_details_specifications'");
    view = finder.findRequiredView(source, R.id.goods_details_evaluate_lL, "field 'goods_details_evaluate_lL'");
    // The clickable row that opens the comment list; bound as a LinearLayout.
    target.goods_details_evaluate_lL = finder.castView(view, R.id.goods_details_evaluate_lL, "field 'goods_details_evaluate_lL'");
    view = finder.findRequiredView(source, R.id.goods_details_recyclerView, "field 'goods_details_recyclerView'");
    // Holds the comment list that setData fills through GoodsDetailsAdapter.
    target.goods_details_recyclerView = finder.castView(view, R.id.goods_details_recyclerView, "field 'goods_details_recyclerView'");
    view = finder.findRequiredView(source, R.id.goods_details_shopping_cart, "field 'goods_details_shopping_cart'");
    target.goods_details_shopping_cart = finder.castView(view, R.id.goods_details_shopping_cart, "field 'goods_details_shopping_cart'");
    view = finder.findRequiredView(source, R.id.goods_details_add_shopping_cart, "field 'goods_details_add_shopping_cart'");
    // The buy-now row; the activity gives it its own listener rather than the shared onClick.
    target.goods_details_add_shopping_cart = finder.castView(view, R.id.goods_details_add_shopping_cart, "field 'goods_details_add_shopping_cart'");
    view = finder.findRequiredView(source, R.id.common_left_image, "field 'common_left_image'");
    target.common_left_image = finder.castView(view, R.id.common_left_image, "field 'common_left_image'");
    view = finder.findRequiredView(source, R.id.goods_details_evaluate, "field 'goods_details_evaluate'");
    target.goods_details_evaluate = finder.castView(view, R.id.goods_details_evaluate, "field 'goods_details_evaluate'");
    view = finder.findRequiredView(source, R.id.goods_details_praise, "field 'goods_details_praise'");
    target.goods_details_praise = finder.castView(view, R.id.goods_details_praise, "field 'goods_details_praise'");
    view = finder.findRequiredView(source, R.id.goods_details_spec_text, "field 'goods_details_spec_text'");
    // The label that the spec dialog callback rewrites with the chosen spec and count.
    target.goods_details_spec_text = finder.castView(view, R.id.goods_details_spec_text, "field 'goods_details_spec_text'");
  }

  @Override
  public void unbind(T target) {
    // Runs from the activity's onDestroy; from then on every bound field is null.
    target.share = null;
    target.goods_details_banner = null;
    target.goods_details_name = null;
    target.goods_details_price = null;
    target.goods_details = null;
    target.goods_details_specifications = null;
    target.goods_details_evaluate_lL = null;
    target.goods_details_recyclerView = null;
    target.goods_details_shopping_cart = null;
    target.goods_details_add_shopping_cart = null;
    target.common_left_image = null;
    target.goods_details_evaluate = null;
    target.goods_details_praise = null;
    target.goods_details_spec_text = null;
  }
}
