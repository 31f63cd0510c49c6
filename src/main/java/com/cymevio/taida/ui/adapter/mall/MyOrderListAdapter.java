/*
 * Shows the user's mall orders, one row per entry in orderLists.data.order. Each row summarizes
 * only the first item of the order (name, quantity, price, image). It then sets a status label and
 * the visibility and text of up to three action buttons from the order's type string. The adapter
 * only displays these rows and attaches no click handlers to the buttons.
 */
package com.cymevio.taida.ui.adapter.mall;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymevio.taida.R;
import com.cymevio.taida.entity.mall.OrderList;
import com.cymevio.taida.util.PicassoManager;

/**
 * 功能：我的商城订单适配器
 *
 */
public class MyOrderListAdapter extends RecyclerView.Adapter {

    private Context context;
    private OrderList orderLists;
    private LayoutInflater layoutInflater;

    public MyOrderListAdapter(Context context, OrderList orderLists) {
        this.context = context;
        this.orderLists = orderLists;
        if (context != null) {
            layoutInflater = LayoutInflater.from(context);
        }
    }

    /**
     * Swaps the backing OrderList without calling notifyDataSetChanged, so the caller has to
     * trigger the refresh.
     */
    public void setData(OrderList orderLists) {
        this.orderLists = orderLists;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.my_order_list_item, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OrderViewHolder orderHolder = ((OrderViewHolder) holder);
        // Every order must hold at least one order_item, since index 0 is read four times below.
        OrderList.DataBean.OrderBean order = orderLists.data.order.get(position);
        orderHolder.order_title.setText(order.order_item.get(0).goods_name);
        // For a buy_num of 3 the quantity text is "*3".
        orderHolder.order_size.setText(String.valueOf("*" + order.order_item.get(0).buy_num));
        orderHolder.order_price.setText(String.valueOf(order.order_item.get(0).sales_price));
        // ic_launcher serves as both the placeholder and the error image.
        PicassoManager.setImage(context, order.order_item.get(0).main_pic_url,
                R.mipmap.ic_launcher, R.mipmap.ic_launcher, orderHolder.order_icon);

        //待支付 未发货 已发货 完成  取消
        if (order.type.equals("unpay")) {
            // Unpaid orders show the pay and cancel buttons and hide evaluate. Each branch sets
            // all three visibilities because holders are recycled, so a row that last showed a
            // "recv" order would otherwise keep its evaluate button. A type that matches none of
            // the five keys leaves whatever state the reused holder had.
            orderHolder.order_confirm_text.setVisibility(View.VISIBLE);
            orderHolder.order_cancel_text.setVisibility(View.VISIBLE);
            orderHolder.order_evaluate.setVisibility(View.GONE);
            orderHolder.order_status.setText("待支付");
            orderHolder.order_cancel_text.setText("取消订单");
            orderHolder.order_confirm_text.setText("支付");

        }

        if (order.type.equals("unship")) {
            // unship hides all three buttons, so no button text is set.
            orderHolder.order_evaluate.setVisibility(View.GONE);
            orderHolder.order_cancel_text.setVisibility(View.GONE);
            orderHolder.order_confirm_text.setVisibility(View.GONE);
            orderHolder.order_status.setText("待发货");
        }
        if (order.type.equals("unrecv")) {
            // unrecv shows only the confirm button, relabelled for confirming receipt.
            orderHolder.order_evaluate.setVisibility(View.GONE);
            orderHolder.order_confirm_text.setVisibility(View.VISIBLE);
            orderHolder.order_cancel_text.setVisibility(View.GONE);
            orderHolder.order_status.setText("待收货");
            orderHolder.order_confirm_text.setText("确认收货");
        }
        if (order.type.equals("recv")) {
            // recv shows all three buttons, labelled delete, after-sales and evaluate.
            orderHolder.order_status.setText("已完成");
            orderHolder.order_evaluate.setVisibility(View.VISIBLE);
            orderHolder.order_confirm_text.setVisibility(View.VISIBLE);
            orderHolder.order_cancel_text.setVisibility(View.VISIBLE);

            orderHolder.order_confirm_text.setText("删除订单");
            orderHolder.order_cancel_text.setText("售后");
            orderHolder.order_evaluate.setText("评价");
        }

        if (order.type.equals("cancel")) {
            // cancel keeps only the confirm button, relabelled to delete the order.
            orderHolder.order_status.setText("已取消");
            orderHolder.order_confirm_text.setVisibility(View.VISIBLE);
            orderHolder.order_cancel_text.setVisibility(View.GONE);
            orderHolder.order_evaluate.setVisibility(View.GONE);
            orderHolder.order_confirm_text.setText("删除订单");
        }
    }

    @Override
    public int getItemCount() {
        // With a non-null OrderList, data and data.order must also be non-null.
        return (orderLists != null) ? orderLists.data.order.size() : 0;
    }

    static class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView order_cancel_text;
        TextView order_confirm_text;
        TextView order_count;
        TextView order_price;
        TextView order_size;
        ImageView order_icon;
        TextView order_status;
        TextView order_title;
        TextView order_evaluate;    //评价

        public OrderViewHolder(View itemView) {
            super(itemView);
            order_cancel_text = (TextView) itemView.findViewById(R.id.order_cancel_text);
            order_confirm_text = (TextView) itemView.findViewById(R.id.order_confirm_text);
            order_count = (TextView) itemView.findViewById(R.id.order_count);

            order_price = (TextView) itemView.findViewById(R.id.order_price);
            order_size = (TextView) itemView.findViewById(R.id.order_size);
            order_icon = (ImageView) itemView.findViewById(R.id.order_icon);
            order_status = (TextView) itemView.findViewById(R.id.order_status);

            order_title = (TextView) itemView.findViewById(R.id.order_title);
            // This field maps to the view id order_evaluate_text, not order_evaluate.
            order_evaluate = (TextView) itemView.findViewById(R.id.order_evaluate_text);

        }
    }
}
