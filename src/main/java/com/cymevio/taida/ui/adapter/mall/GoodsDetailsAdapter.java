/*
 * Shows comment entries in a RecyclerView using the same comment row layout as CommentAdapter, and
 * also loads each commenter's avatar. onCreateViewHolder inflates the row and wraps it in a
 * MyViewHolder that finds the child views once. onBindViewHolder then fills every field from the
 * entry at that position and installs a click handler that passes the position to the
 * RecyItemListener set through setOnItemClick. Because holders are recycled, each bind sets the
 * visibility of the stars and picture slots again instead of relying on the layout's defaults.
 */
package com.cymevio.taida.ui.adapter.mall;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvino.library.net.ImageLoading;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.mall.GoodsDetails;
import com.cymevio.taida.ui.activity.mall.comment.intface.RecyItemListener;
import com.cymevio.taida.util.PicassoManager;

import java.util.List;

public class GoodsDetailsAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private List<GoodsDetails.DataBean.GoodsCommentBean> dataList;
    private RecyItemListener itemListener;

    /**
     * The inflater is built right away from the given context, so a null context cannot be passed
     * here.
     */
    public GoodsDetailsAdapter(Context mcontext, List<GoodsDetails.DataBean.GoodsCommentBean> mdataList) {
        context = mcontext;
        dataList = mdataList;
        inflater = LayoutInflater.from(mcontext);
    }


    /**
     * Optional; it is read only when a row is tapped, so setting it later also covers rows that
     * are already bound.
     */
    public void setOnItemClick(RecyItemListener recyItemListener) {
        itemListener = recyItemListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_goods_comment_recyclerview, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        // The avatar is loaded from user_image_url into the icon view, with fragment_user_icon
        // passed as the drawable argument.
        ImageLoading.getInstance().downLoadImage(viewHolder.goods_comment_user_icon, dataList.get(position).user_image_url,
                R.drawable.fragment_user_icon, true);
        viewHolder.goods_comment_user_name.setText(dataList.get(position).user_nick_name);

        // Reset the stars and the half-star container to visible before the rate checks hide some,
        // since the holder may carry an earlier row's state.
        viewHolder.comment_one_Star_LL.setVisibility(View.VISIBLE);
        viewHolder.comment_half_Star_LL.setVisibility(View.VISIBLE);
        viewHolder.comment_one_Star_v2.setVisibility(View.VISIBLE);
        viewHolder.comment_one_Star_v3.setVisibility(View.VISIBLE);
        viewHolder.comment_one_Star_v4.setVisibility(View.VISIBLE);
        viewHolder.comment_one_Star_v5.setVisibility(View.VISIBLE);
        // Rates 1 to 4 hide the star views above that count: rate 2 keeps only the first two. Any
        // other value, 5 or 0 for example, keeps all five and hides the half-star container
        // instead.
        if (dataList.get(position).rate == 1) {
            viewHolder.comment_one_Star_v2.setVisibility(View.GONE);
            viewHolder.comment_one_Star_v3.setVisibility(View.GONE);
            viewHolder.comment_one_Star_v4.setVisibility(View.GONE);
            viewHolder.comment_one_Star_v5.setVisibility(View.GONE);
        } else if (dataList.get(position).rate == 2) {
            viewHolder.comment_one_Star_v3.setVisibility(View.GONE);
            viewHolder.comment_one_Star_v4.setVisibility(View.GONE);
            viewHolder.comment_one_Star_v5.setVisibility(View.GONE);

        } else if (dataList.get(position).rate == 3) {
            viewHolder.comment_one_Star_v4.setVisibility(View.GONE);
            viewHolder.comment_one_Star_v5.setVisibility(View.GONE);

        } else if (dataList.get(position).rate == 4) {
            viewHolder.comment_one_Star_v5.setVisibility(View.GONE);
        } else {
            viewHolder.comment_half_Star_LL.setVisibility(View.GONE);
        }


        String comment_time = dataList.get(position).comment_time;

        // A null or empty time leaves the date and time fields as they were. Otherwise the text is
        // split on spaces: token 0 becomes the date and token 1 the time, so the value needs at
        // least one space.
        if (comment_time != null && !"".equals(comment_time)) {
            String[] split = comment_time.split(" ");
            viewHolder.goods_comment_user_data.setText(split[0]);
            viewHolder.goods_comment_user_time.setText(split[1]);
        }

        viewHolder.goods_comment_user_declaration.setText(dataList.get(position).content);

        //晒图
        if (dataList.get(position).comment_img != null) {
            // Any non-null list shows the picture strip. Each size branch below sets the
            // visibility of all three slots, overwriting the state left by a reused row.
            viewHolder.goods_comment_user_exhibition_lL.setVisibility(View.VISIBLE);

            // Exactly one image: only slot 1 is visible and loaded.
            if (dataList.get(position).comment_img.size() == 1) {
                //晒图1
                viewHolder.goods_comment_user_exhibition1.setVisibility(View.VISIBLE);
                viewHolder.goods_comment_user_exhibition2.setVisibility(View.GONE);
                viewHolder.goods_comment_user_exhibition3.setVisibility(View.GONE);

                PicassoManager.setImage(context, dataList.get(position).comment_img.get(0).img_url, R.drawable.fragment_user_icon,
                        R.drawable.fragment_user_icon, viewHolder.goods_comment_user_exhibition1);
            }
            // Two images: slots 1 and 2 show the first two entries, and slot 3 is hidden.
            if (dataList.get(position).comment_img.size() == 2) {
                viewHolder.goods_comment_user_exhibition1.setVisibility(View.VISIBLE);
                viewHolder.goods_comment_user_exhibition3.setVisibility(View.GONE);
                viewHolder.goods_comment_user_exhibition2.setVisibility(View.VISIBLE);

                PicassoManager.setImage(context, dataList.get(position).comment_img.get(0).img_url, R.drawable.fragment_user_icon,
                        R.drawable.fragment_user_icon, viewHolder.goods_comment_user_exhibition1);
                PicassoManager.setImage(context, dataList.get(position).comment_img.get(1).img_url, R.drawable.fragment_user_icon,
                        R.drawable.fragment_user_icon, viewHolder.goods_comment_user_exhibition2);
            }
            // Three or more: all slots show the first three entries, and later entries are not
            // displayed.
            if (dataList.get(position).comment_img.size() >= 3) {
                viewHolder.goods_comment_user_exhibition1.setVisibility(View.VISIBLE);
                viewHolder.goods_comment_user_exhibition2.setVisibility(View.VISIBLE);
                viewHolder.goods_comment_user_exhibition3.setVisibility(View.VISIBLE);

                PicassoManager.setImage(context, dataList.get(position).comment_img.get(0).img_url, R.drawable.fragment_user_icon,
                        R.drawable.fragment_user_icon, viewHolder.goods_comment_user_exhibition1);
                PicassoManager.setImage(context, dataList.get(position).comment_img.get(1).img_url, R.drawable.fragment_user_icon,
                        R.drawable.fragment_user_icon, viewHolder.goods_comment_user_exhibition2);
                PicassoManager.setImage(context, dataList.get(position).comment_img.get(2).img_url, R.drawable.fragment_user_icon,
                        R.drawable.fragment_user_icon, viewHolder.goods_comment_user_exhibition3);
            }
        } else {
            // Without a list, the strip and each slot are hidden. A later bind that shows the
            // strip turns the needed slots back on in its size branch.
            viewHolder.goods_comment_user_exhibition_lL.setVisibility(View.GONE);
            viewHolder.goods_comment_user_exhibition1.setVisibility(View.GONE);
            viewHolder.goods_comment_user_exhibition2.setVisibility(View.GONE);
            viewHolder.goods_comment_user_exhibition3.setVisibility(View.GONE);
        }

        // Set on every bind, replacing the holder's previous listener; it reports the position
        // captured at bind time.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemClick(position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return dataList != null ? dataList.size() : 0;
    }

    /**
     * Caches child views looked up once per inflated row; each field is found by the view id of
     * the same name.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView goods_comment_user_icon, goods_comment_user_exhibition1, goods_comment_user_exhibition2, goods_comment_user_exhibition3;
        TextView goods_comment_user_name, goods_comment_user_declaration, goods_comment_user_data, goods_comment_user_time;

        LinearLayout goods_comment_user_exhibition_lL;
        LinearLayout comment_one_Star_LL;
        LinearLayout comment_half_Star_LL;
        View comment_one_Star_v2, comment_one_Star_v3, comment_one_Star_v4, comment_one_Star_v5;

        public MyViewHolder(View itemView) {
            super(itemView);
            goods_comment_user_icon = (ImageView) itemView.findViewById(R.id.goods_comment_user_icon);
            goods_comment_user_name = (TextView) itemView.findViewById(R.id.goods_comment_user_name);
            goods_comment_user_declaration = (TextView) itemView.findViewById(R.id.goods_comment_user_declaration);
            goods_comment_user_data = (TextView) itemView.findViewById(R.id.goods_comment_user_data);
            goods_comment_user_time = (TextView) itemView.findViewById(R.id.goods_comment_user_time);
            goods_comment_user_exhibition1 = (ImageView) itemView.findViewById(R.id.goods_comment_user_exhibition1);
            goods_comment_user_exhibition2 = (ImageView) itemView.findViewById(R.id.goods_comment_user_exhibition2);
            goods_comment_user_exhibition3 = (ImageView) itemView.findViewById(R.id.goods_comment_user_exhibition3);
            goods_comment_user_exhibition_lL = (LinearLayout) itemView.findViewById(R.id.goods_comment_user_exhibition_lL);
            comment_one_Star_LL = (LinearLayout) itemView.findViewById(R.id.comment_one_Star_LL);
            comment_half_Star_LL = (LinearLayout) itemView.findViewById(R.id.comment_half_Star_LL);
            comment_one_Star_v2 = itemView.findViewById(R.id.comment_one_Star_v2);
            comment_one_Star_v3 = itemView.findViewById(R.id.comment_one_Star_v3);
            comment_one_Star_v4 = itemView.findViewById(R.id.comment_one_Star_v4);
            comment_one_Star_v5 = itemView.findViewById(R.id.comment_one_Star_v5);
        }
    }
}
