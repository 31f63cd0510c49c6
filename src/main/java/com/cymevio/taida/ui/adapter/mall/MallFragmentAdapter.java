/*
 * Drives a mixed mall home list in which each BaseDatas entry carries a type code and a payload
 * object o. getItemViewType returns the entry's type, onCreateViewHolder picks a banner header or
 * a goods cell layout from it, and onBindViewHolder casts o to the matching payload. If the
 * RecyclerView has a GridLayoutManager when the adapter is attached, a span lookup makes headers
 * fill a row while goods take one column. Both holders open CommodityDetailsActivity with a
 * "goods_id" extra when a banner page or a product image is tapped.
 */
package com.cymevio.taida.ui.adapter.mall;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymevio.taida.R;
import com.cymevio.taida.entity.home.BaseDatas;
import com.cymevio.taida.entity.mall.Roll;
import com.cymevio.taida.entity.mall.GoodsList;
import com.cymevio.taida.ui.activity.mall.details.CommodityDetailsActivity;
import com.cymevio.taida.ui.activity.mall.util.GlideImageLoader;
import com.squareup.picasso.Picasso;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.List;

public class MallFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Activity activity;
    LayoutInflater inflater;
    /**
     * Each entry's type must be VIEW_TYPE_HEAD or VIEW_TYPE_GOODS, and its o must be a list of
     * Roll.DataBean or a GoodsBean to match, or the casts in onBindViewHolder fail.
     */
    private List<BaseDatas> datas;

    public static final int VIEW_TYPE_HEAD = 1;  //头布局
    public static final int VIEW_TYPE_GOODS = 2;  //商品item

    public MallFragmentAdapter(Activity activity) {
        this.activity = activity;
        if (activity != null) {
            inflater = LayoutInflater.from(activity);
        }
    }

    /**
     * Stores the caller's list reference as is and redraws every row; a null list gives a count of
     * zero.
     */
    public void setDate(List<BaseDatas> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case VIEW_TYPE_HEAD:
                holder = new HeadHolder(inflater.inflate(R.layout.fragment_mall_adapter_head, parent, false));
                break;
            case VIEW_TYPE_GOODS:
                holder = new GoodsHolder(inflater.inflate(R.layout.mall_home_goods, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_HEAD:
                HeadHolder head = (HeadHolder) holder;
                // The activity check matters because the banner click listener starts activities
                // through it.
                if (datas != null && datas.get(position) != null && activity != null) {
                    head.initBanner(activity, (List<Roll.DataBean>) datas.get(position).o);
                }
                break;
            case VIEW_TYPE_GOODS:
                GoodsHolder goods = (GoodsHolder) holder;
                if (datas != null && datas.get(position) != null && activity != null) {
                    goods.initData((GoodsList.DataBean.GoodsBean) datas.get(position).o);
                }
                break;

        }

    }

    @Override
    public int getItemViewType(int position) {
        // Reads datas without a null check. RecyclerView calls this only for positions below
        // getItemCount, which is zero while datas is null.
        return datas.get(position).type;
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    public class HeadHolder extends RecyclerView.ViewHolder {
        Banner banner;

        public HeadHolder(View itemView) {
            super(itemView);
            banner = (Banner) itemView.findViewById(R.id.mall_banner);
        }

        /**
         * start() runs only when a list is given, but the click listener is set either way. It
         * indexes rollImage by the clicked page, so a tap on page 0 opens the goodsid of the first
         * Roll entry.
         */
        public void initBanner(Activity activity, List<Roll.DataBean> rollImage) {
            banner.setImageLoader(new GlideImageLoader());
            banner.setIndicatorGravity(7);
            if (rollImage != null) {
                banner.setImages(rollImage);
                banner.start();
            }

            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    //滚动广告条点击进入详情页的跳转
                    Intent intent = new Intent(MallFragmentAdapter.this.activity, CommodityDetailsActivity.class);
                    intent.putExtra("goods_id", rollImage.get(position).goodsid);
                    MallFragmentAdapter.this.activity.startActivity(intent);
                }
            });
        }
    }

    public class GoodsHolder extends RecyclerView.ViewHolder {
        ImageView goods_img;
        TextView goods_name;
        TextView goods_price;

        public GoodsHolder(View itemView) {
            super(itemView);
            goods_img = (ImageView) itemView.findViewById(R.id.goods_img);
            goods_name = (TextView) itemView.findViewById(R.id.goods_name);
            goods_price = (TextView) itemView.findViewById(R.id.goods_price);
        }

        private void initData(final GoodsList.DataBean.GoodsBean dataBean) {
            if (dataBean != null) {
                // Picasso resizes the loaded image to 150 by 150 pixels before putting it into the
                // ImageView.
                Picasso.with(activity).load(dataBean.main_pic_url).resize(150, 150).into(goods_img);
            }
            // Appending "" turns a null name into the text "null" instead of passing null to
            // setText.
            goods_name.setText(dataBean.goods_name + "");
            goods_price.setText("\u00A5" + dataBean.sales_price);
            //商品图片的点击进入详情页的跳转
            goods_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, CommodityDetailsActivity.class);
                    intent.putExtra("goods_id", dataBean.goods_id);
                    activity.startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The lookup is installed only if the layout manager is already set at attach time; any
        // other layout manager is left unchanged.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            //头布局占满一行，商品item占一格
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The sizes assume a two-column grid. A header returns 2 and fills the row, a
                    // goods cell returns 1 so two goods sit side by side, and any other type falls
                    // back to 1.
                    switch (getItemViewType(position)) {
                        case VIEW_TYPE_HEAD:
                            return 2;
                        case VIEW_TYPE_GOODS:
                            return 1;
                        default:
                            return 1;
                    }
                }
            });
        }
    }
}
