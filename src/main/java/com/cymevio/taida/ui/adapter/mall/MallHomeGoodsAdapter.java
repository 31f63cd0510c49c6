/*
 * Lists GoodsList.DataBean entries in the same mall_home_goods cell layout that the mall home grid
 * uses. It creates one MallHomeGoods holder per row and hands each entry to that holder's
 * initData. The list is stored only when a non-null activity is given, so a null activity leaves
 * the adapter with no rows.
 */
package com.cymevio.taida.ui.adapter.mall;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymevio.taida.R;
import com.cymevio.taida.entity.mall.GoodsList;

import java.util.List;

public class MallHomeGoodsAdapter extends RecyclerView.Adapter<MallHomeGoodsAdapter.MallHomeGoods> {
    Activity activity;
    LayoutInflater inflater;

    List<GoodsList.DataBean> data;

    public MallHomeGoodsAdapter(Activity activity, List<GoodsList.DataBean> data) {
        this.activity = activity;
        if (activity != null) {
            inflater = LayoutInflater.from(activity);
            // The caller's list is held by reference, so changes to it show only after a refresh.
            this.data = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public MallHomeGoods onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MallHomeGoods(inflater.inflate(R.layout.mall_home_goods, parent, false));
    }

    @Override
    public void onBindViewHolder(MallHomeGoods holder, int position) {
        holder.initData(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public class MallHomeGoods extends RecyclerView.ViewHolder {
        ImageView goods_img;
        TextView goods_name;
        TextView goods_price;

        public MallHomeGoods(View itemView) {
            super(itemView);
            // The cell views are looked up once, when the holder is created, and reused each time
            // it is bound.
            goods_img = (ImageView) itemView.findViewById(R.id.goods_img);
            goods_name = (TextView) itemView.findViewById(R.id.goods_name);
            goods_price = (TextView) itemView.findViewById(R.id.goods_price);
        }

        private void initData(GoodsList.DataBean dataBean) {

        }
    }
}
