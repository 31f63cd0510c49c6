/*
 * Connects GoodsIntroduceFragment's image list and its two cart layouts to the inflated view. bind
 * finds each id under source, failing if any is missing, and stores the cast view in its field.
 * unbind nulls the same three fields so they stop referring to the destroyed view.
 */
package com.cymevio.taida.ui.activity.mall.details;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class GoodsIntroduceFragment$$ViewBinder<T extends com.cymevio.taida.ui.activity.mall.details.GoodsIntroduceFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // source is the root inflated from fragment_goods_details_introduce, so these ids must exist
    // in that layout.
    view = finder.findRequiredView(source, R.id.goods_introduce_recyclerView, "field 'goodsIntroduceRecyclerView'");
    target.goodsIntroduceRecyclerView = finder.castView(view, R.id.goods_introduce_recyclerView, "field 'goodsIntroduceRecyclerView'");
    view = finder.findRequiredView(source, R.id.goods_details_shopping_cart, "field 'goods_details_shopping_cart'");
    target.goods_details_shopping_cart = finder.castView(view, R.id.goods_details_shopping_cart, "field 'goods_details_shopping_cart'");
    view = finder.findRequiredView(source, R.id.goods_details_add_shopping_cart, "field 'goods_details_add_shopping_cart'");
    target.goods_details_add_shopping_cart = finder.castView(view, R.id.goods_details_add_shopping_cart, "field 'goods_details_add_shopping_cart'");
  }

  @Override public void unbind(T target) {
    target.goodsIntroduceRecyclerView = null;
    target.goods_details_shopping_cart = null;
    target.goods_details_add_shopping_cart = null;
  }
}
