/*
 * Fills the five view fields of an OrderGoodsListActivity goods row holder and clears them again.
 * bind looks up each id under source through the finder, which reports the quoted field name if a
 * required view is missing, then casts the view to the field's type. unbind sets the same five
 * fields back to null so the holder stops holding references to those views.
 */
package com.cymevio.taida.ui.activity.mall.order;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class OrderGoodsListActivity$OrderGoodsListAdapter$MyHolder$$ViewBinder<T extends OrderGoodsListActivity.OrderGoodsListAdapter.MyHolder> implements ButterKnife.ViewBinder<T>
{
  @Override
  public void bind(ButterKnife.Finder finder, T holder, Object source)
  {
    // The field name string is used only in the finder's error message, so it must match the
    // holder field it describes.
    holder.order_goods = ((ImageView)finder.castView((View)finder.findRequiredView(source, R.id.order_goods, "field 'order_goods'"), R.id.order_goods, "field 'order_goods'"));
    holder.order_good_name = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.order_good_name, "field 'order_good_name'"), R.id.order_good_name, "field 'order_good_name'"));
    holder.order_goods_coloer = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.order_goods_coloer, "field 'order_goods_coloer'"), R.id.order_goods_coloer, "field 'order_goods_coloer'"));
    holder.order_goods_num = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.order_goods_num, "field 'order_goods_num'"), R.id.order_goods_num, "field 'order_goods_num'"));
    holder.order_goods_price = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.order_goods_price, "field 'order_goods_price'"), R.id.order_goods_price, "field 'order_goods_price'"));
  }

  @Override
  public void unbind(T holder)
  {
    holder.order_goods = null;
    holder.order_good_name = null;
    holder.order_goods_coloer = null;
    holder.order_goods_num = null;
    holder.order_goods_price = null;
  }
}
