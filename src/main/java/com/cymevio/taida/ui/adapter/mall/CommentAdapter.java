/*
 * Feeds a RecyclerView with one row per comment entry, showing nickname, text, a star rating, a
 * date and time, and up to three attached pictures. onCreateViewHolder inflates the comment row
 * layout and wraps it in a CommentHolder, which looks up the child views once. onBindViewHolder
 * then calls setCommentText to fill that holder from the entry at the position, and attaches a
 * click handler. Clicks are passed, with their position, to the RecyItemListener given through
 * setOnItemClickListener, if one has been set. The comment list is the caller's own list reference
 * and is read again on every bind.
 */
package com.cymevio.taida.ui.adapter.mall;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymevio.taida.R;
import com.cymevio.taida.entity.mall.CommentList;
import com.cymevio.taida.ui.activity.mall.comment.intface.RecyItemListener;
import com.cymevio.taida.util.PicassoManager;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Held by reference, not copied: every bind reads the caller's list as it is at that moment,
     * and a null list shows no rows.
     */
    private List<CommentList.DataBean.GoodsCommentBean> datas;
    /**
     * Optional; it is read only when a row is tapped, so it can be set before or after rows are
     * bound.
     */
    private RecyItemListener onItemClickListener;


    public void setOnItemClickListener(RecyItemListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The inflater is created only for a non-null context, and onCreateViewHolder uses it without
     * a check, so a null context works only as long as no rows are created.
     */
    public CommentAdapter(Activity context, List<CommentList.DataBean.GoodsCommentBean> datas) {
        this.datas = datas;
        this.context = context;
        if (null != context) {
            inflater = LayoutInflater.from(context);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the row take layout params from the
        // RecyclerView, while the RecyclerView itself adds the view.
        View view = inflater.inflate(R.layout.item_goods_comment_recyclerview, parent, false);
        CommentHolder commentHolder = new CommentHolder(view);
        return commentHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        //绑定布局;
        final CommentHolder commentHolder = (CommentHolder) holder;
        setCommentText(commentHolder, position);
        // A new listener replaces the previous one on every bind; it reports the position captured
        // when this row was bound.
        commentHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onItemClickListener) {
                    onItemClickListener.onItemClick(position);
                }

            }
        });
    }

    /**
     * Writes the entry at position into the holder. Each visibility is set explicitly because a
     * recycled holder still carries the state of the row it showed before.
     */
    public void setCommentText(CommentHolder commentHolder, final int position) {
        String comment_time;
        commentHolder.goods_comment_user_name.setText(datas.get(position).user_nick_name);
        commentHolder.goods_comment_user_declaration.setText(datas.get(position).content);
        // Start with all stars and the half-star container visible, then hide from the top down
        // according to rate.
        commentHolder.comment_one_Star_LL.setVisibility(View.VISIBLE);
        commentHolder.comment_half_Star_LL.setVisibility(View.VISIBLE);
        commentHolder.comment_one_Star_v2.setVisibility(View.VISIBLE);
        commentHolder.comment_one_Star_v3.setVisibility(View.VISIBLE);
        commentHolder.comment_one_Star_v4.setVisibility(View.VISIBLE);
        commentHolder.comment_one_Star_v5.setVisibility(View.VISIBLE);
        // Rate n hides the star views above n: for rate 3, v4 and v5 are hidden, leaving three
        // stars plus the half-star container.
        if (datas.get(position).rate == 1) {
            commentHolder.comment_one_Star_v2.setVisibility(View.GONE);
            commentHolder.comment_one_Star_v3.setVisibility(View.GONE);
            commentHolder.comment_one_Star_v4.setVisibility(View.GONE);
            commentHolder.comment_one_Star_v5.setVisibility(View.GONE);
        } else if (datas.get(position).rate == 2) {
            commentHolder.comment_one_Star_v3.setVisibility(View.GONE);
            commentHolder.comment_one_Star_v4.setVisibility(View.GONE);
            commentHolder.comment_one_Star_v5.setVisibility(View.GONE);

        } else if (datas.get(position).rate == 3) {
            commentHolder.comment_one_Star_v4.setVisibility(View.GONE);
            commentHolder.comment_one_Star_v5.setVisibility(View.GONE);

        } else if (datas.get(position).rate == 4) {
            commentHolder.comment_one_Star_v5.setVisibility(View.GONE);
        } else {
            commentHolder.comment_half_Star_LL.setVisibility(View.GONE);
        }
        comment_time = datas.get(position).comment_time;

        // A null or empty time leaves both fields untouched. Otherwise the text is split on
        // spaces, token 0 goes to the date field and token 1 to the time field, so the value must
        // hold at least one space.
        if (comment_time != null && !"".equals(comment_time)) {
            String[] split = comment_time.split(" ");
            commentHolder.goods_comment_user_data.setText(split[0]);
            commentHolder.goods_comment_user_time.setText(split[1]);
        }
        //晒图
        if (datas.get(position).comment_img != null) {
            // A non-null image list, even an empty one, shows the picture strip.
            commentHolder.goods_comment_user_exhibition_lL.setVisibility(View.VISIBLE);
            // Clear all three slots before loading; slots beyond this comment's image count are
            // not given a new image.
            commentHolder.goods_comment_user_exhibition1.setImageDrawable(null);
            commentHolder.goods_comment_user_exhibition2.setImageDrawable(null);
            commentHolder.goods_comment_user_exhibition3.setImageDrawable(null);
            // The three size checks exclude each other. One image fills slot 1, two fill slots 1
            // and 2, and three or more fill all slots from the first three entries, so later
            // entries are never shown.
            if (datas.get(position).comment_img.size() == 1) {
                //晒图1
                PicassoManager.setImage(context, datas.get(position).comment_img.get(0).img_url, R.drawable.fragment_user_icon,
                        R.drawable.fragment_user_icon, commentHolder.goods_comment_user_exhibition1);
            }
            if (datas.get(position).comment_img.size() == 2) {
                PicassoManager.setImage(context, datas.get(position).comment_img.get(0).img_url, R.drawable.fragment_user_icon,
                        R.drawable.fragment_user_icon, commentHolder.goods_comment_user_exhibition1);
                PicassoManager.setImage(context, datas.get(position).comment_img.get(1).img_url, R.drawable.fragment_user_icon,
                        R.drawable.fragment_user_icon, commentHolder.goods_comment_user_exhibition2);
            }
            if (datas.get(position).comment_img.size() >= 3) {
                PicassoManager.setImage(context, datas.get(position).comment_img.get(0).img_url, R.drawable.fragment_user_icon,
                        R.drawable.fragment_user_icon, commentHolder.goods_comment_user_exhibition1);
                PicassoManager.setImage(context, datas.get(position).comment_img.get(1).img_url, R.drawable.fragment_user_icon,
                        R.drawable.fragment_user_icon, commentHolder.goods_comment_user_exhibition2);
                PicassoManager.setImage(context, datas.get(position).comment_img.get(2).img_url, R.drawable.fragment_user_icon,
                        R.drawable.fragment_user_icon, commentHolder.goods_comment_user_exhibition3);

            }
        } else {
            // With no image list, the whole strip is hidden.
            commentHolder.goods_comment_user_exhibition_lL.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return datas != null ? datas.size() : 0;
    }

    /**
     * Caches the row's child views, found once when the row is inflated, so each bind only sets
     * values.
     */
    static class CommentHolder extends RecyclerView.ViewHolder {
        ImageView goods_comment_user_icon, goods_comment_user_exhibition1, goods_comment_user_exhibition2, goods_comment_user_exhibition3;
        TextView goods_comment_user_name, goods_comment_user_declaration, goods_comment_user_data, goods_comment_user_time;
        LinearLayout goods_comment_user_exhibition_lL;
        LinearLayout comment_one_Star_LL;
        LinearLayout comment_half_Star_LL;
        View comment_one_Star_v2, comment_one_Star_v3, comment_one_Star_v4, comment_one_Star_v5;

        public CommentHolder(View itemView) {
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
