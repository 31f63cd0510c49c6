/*
 * Fills the grid nested in GoodsIntroduceAdapter's second row with one picture cell per image
 * entry. Each cell is bound by loading its entry's img_url through PicassoManager into the cell's
 * ImageView.
 */
package com.cymevio.taida.ui.adapter.mall;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cymevio.taida.R;
import com.cymevio.taida.entity.mall.GoodsDetails;
import com.cymevio.taida.util.PicassoManager;

import java.util.List;

public class GoodsIntroduceListAdapter extends RecyclerView.Adapter {
    private List<GoodsDetails.DataBean.GoodsImgBean> imageList;
    private Context context;
    private LayoutInflater inflater;

    public GoodsIntroduceListAdapter(Context context, List<GoodsDetails.DataBean.GoodsImgBean> DataBean) {
        this.context = context;
        this.imageList = DataBean;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates with a null parent, so the cell is not attached here; the RecyclerView adds it
        // itself.
        View view = View.inflate(context, R.layout.goods_introduce_list_type3, null);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        // The position indexes the list directly: cell n shows entry n, starting with the same
        // first image that the big-image row shows.
        PicassoManager.setImage(context, imageList.get(position).img_url, R.mipmap.ic_launcher, R.mipmap.ic_launcher, myViewHolder.listItemImage);
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty grid.
        return imageList != null ? imageList.size() : 0;
    }

    /**
     * Holds the single ImageView of a cell, found once per inflated cell.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView listItemImage;

        public MyViewHolder(View itemView) {
            super(itemView);
            listItemImage = (ImageView) itemView.findViewById(R.id.goods_introduce_rv_list_image);
        }
    }

}
