/*
 * Lays out a goods image list as exactly two rows. The first is a large picture of the first
 * image, and the second is a nested two-column grid that shows every image, the first included,
 * through GoodsIntroduceListAdapter. getItemViewType maps position 0 to the big-image type and
 * every other position to the grid type. onCreateViewHolder and onBindViewHolder switch on that
 * type to pick the layout and the holder class. The image list is only read.
 */
package com.cymevio.taida.ui.adapter.mall;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cymevio.taida.R;
import com.cymevio.taida.entity.mall.GoodsDetails;
import com.cymevio.taida.util.PicassoManager;

import java.util.List;

public class GoodsIntroduceAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<GoodsDetails.DataBean.GoodsImgBean> imageList;
    private LayoutInflater inflater;

    private final int ITEM_TYPE_BIG_IMAGE = 1;
    private final int ITEM_TYPE_LIST_IMAGE = 2;

    public GoodsIntroduceAdapter(Context mcontext, List<GoodsDetails.DataBean.GoodsImgBean> DataBean) {
        context = mcontext;
        imageList = DataBean;
        inflater = LayoutInflater.from(mcontext);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a type other than the two constants, and getItemViewType never
        // returns another type.
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case ITEM_TYPE_BIG_IMAGE:
                view = View.inflate(context, R.layout.goods_introduce_list_type1, null);
                holder = new ViewHolderBigImage(view);
                break;
            case ITEM_TYPE_LIST_IMAGE:
                view = View.inflate(context, R.layout.goods_introduce_list_type2, null);
                holder = new ViewHolderListImage(view);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case ITEM_TYPE_BIG_IMAGE:
                ViewHolderBigImage holderBigImage = (ViewHolderBigImage) holder;
                // Reads index 0 whatever the position, so the list must hold at least one image
                // while the adapter reports its rows.
                PicassoManager.setImage(context, imageList.get(0).img_url, R.mipmap.ic_launcher, R.mipmap.ic_launcher, holderBigImage.goods_introduce_image);
                break;
            case ITEM_TYPE_LIST_IMAGE:
                // Each bind of this row installs a new two-column GridLayoutManager and a new
                // GoodsIntroduceListAdapter over the full image list, so the grid is rebuilt from
                // the list's current contents.
                ViewHolderListImage holderListImage = (ViewHolderListImage) holder;
                //布局管理器
                holderListImage.listRecyclerView.setLayoutManager(new GridLayoutManager(context, 2));
                holderListImage.listRecyclerView.setAdapter(new GoodsIntroduceListAdapter(context, imageList));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The row count is fixed at two and does not depend on the image list, even when that list
        // is null or empty.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return ITEM_TYPE_BIG_IMAGE;
        } else {
            return ITEM_TYPE_LIST_IMAGE;
        }
    }

    class ViewHolderBigImage extends RecyclerView.ViewHolder {

        ImageView goods_introduce_image;

        public ViewHolderBigImage(View itemView) {
            super(itemView);
            goods_introduce_image = (ImageView) itemView.findViewById(R.id.goods_introduce_rv_image);

        }
    }

    class ViewHolderListImage extends RecyclerView.ViewHolder {

        RecyclerView listRecyclerView;

        public ViewHolderListImage(View itemView) {
            super(itemView);
            listRecyclerView = (RecyclerView) itemView.findViewById(R.id.goods_introduce_listRecyclerView);

        }
    }
}
