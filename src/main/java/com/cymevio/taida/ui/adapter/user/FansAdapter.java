/*
 * Binds each AttentionEntity.Data entry into an activity_attention_item row from its nested fans
 * record: avatar, first tag icon, name, level, fan count, and signature or verification text. The
 * status label is chosen from the entry's isFriend code. initItemView tags the avatar and status
 * views with the row position. Their click handlers parse that tag back and pass the matching
 * entry to the FansListener given to the constructor. ClearList empties the shared list and
 * refreshes.
 */
package com.cymevio.taida.ui.adapter.user;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvino.library.util.CheckUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.user.AttentionEntity;
import com.cymevio.taida.ui.common.BaseAdapter;
import com.cymevio.taida.util.PicassoManager;
import com.squareup.picasso.Picasso;

/**
 * 粉丝列表适配器
 */

public class FansAdapter extends BaseAdapter<AttentionEntity.Data> {

    private FansListener listener;


    /**
     * Each callback receives the entry found at the position tagged on the tapped view.
     */
    public interface FansListener {
        void IconClick(AttentionEntity.Data user);

        void AttentionClick(AttentionEntity.Data user);
    }

    /**
     * Clears the inherited list and notifies the view, leaving no rows to draw.
     */
    public void ClearList() {
        libraryAdapterList.clear();
        notifyDataSetChanged();
    }


    /**
     * A null listener is allowed; both click handlers skip the call in that case.
     */
    public FansAdapter(Context ctx, FansListener listener) {
        super(ctx);
        this.listener = listener;
    }


    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.activity_attention_item, null);
    }

    @Override
    public void initItemView(final int position, View convertView, ViewGroup parent) {
        // The base binding runs before the row views are looked up and filled.
        super.initItemView(position, convertView, parent);

        final ImageView activity_attention_item_icon = (ImageView) convertView.findViewById(R.id.activity_attention_item_icon);
        TextView usernameView = (TextView) convertView.findViewById(R.id.activity_attention_item_username);
        TextView rankView = (TextView) convertView.findViewById(R.id.activity_attention_item_rank);
        TextView fansView = (TextView) convertView.findViewById(R.id.activity_attention_item_fans);
        TextView fansStatusView = (TextView) convertView.findViewById(R.id.activity_attention_item_fans_status);

        ImageView tagListView = (ImageView) convertView.findViewById(R.id.activity_attention_item_user_taglist);
        TextView signerView = (TextView) convertView.findViewById(R.id.activity_attention_item_user_signer);
        TextView signerContentView = (TextView) convertView.findViewById(R.id.activity_attention_item_user_signercontent);


        // Without a fans record the block is skipped, so a reused row keeps its previous content.
        if (!CheckUtil.isEmpty(libraryAdapterList.get(position).fans)) {

            // A signature must be non-null, non-empty and not the text "null" to be shown.
            if (libraryAdapterList.get(position).fans.signature != null
                    && !libraryAdapterList.get(position).fans.signature.equals("")
                    && !libraryAdapterList.get(position).fans.signature.equals("null")) {
                signerView.setVisibility(View.VISIBLE);
                signerView.setText("个性签名 ：");

                signerContentView.setVisibility(View.VISIBLE);
                signerContentView.setText("" + libraryAdapterList.get(position).fans.signature);

                // Verification info is tested only when a signature exists, and then replaces it
                // in both label and text.
                if (libraryAdapterList.get(position).fans.vipinfo != null
                        && !libraryAdapterList.get(position).fans.vipinfo.equals("")
                        && !libraryAdapterList.get(position).fans.vipinfo.equals("null")) {
                    signerView.setVisibility(View.VISIBLE);
                    signerView.setText("认证信息 ：");

                    signerContentView.setVisibility(View.VISIBLE);
                    signerContentView.setText(libraryAdapterList.get(position).fans.vipinfo);
                }

            } else {

                // INVISIBLE keeps the two views' space in the row, so row height does not change
                // when a fan has no signature.
                signerView.setVisibility(View.INVISIBLE);
                signerContentView.setVisibility(View.INVISIBLE);
            }

            //********判断标签的选择********//
            if (libraryAdapterList.get(position).fans == null ||
                    libraryAdapterList.get(position).fans.tagList == null ||
                    libraryAdapterList.get(position).fans.tagList.size() == 0) {
                tagListView.setVisibility(View.GONE);
            } else {
                tagListView.setVisibility(View.VISIBLE);
                // Only the first tag's icon is shown, with the error drawable if loading fails.
                Picasso.with(ctx).load(libraryAdapterList.get(position).fans.tagList.get(0).iconUrl + "")
                        .placeholder(null)
                        .error(R.drawable.shape_error)
                        .into(tagListView);
            }

            if (!CheckUtil.isEmpty(libraryAdapterList.get(position).fans.avatar)) {
                final String avatar = libraryAdapterList.get(position).fans.avatar;
                // Posting defers the load until after layout, so the measured size is nonzero and
                // can scale the avatar URL to the view.
                activity_attention_item_icon.post(new Runnable() {
                    @Override
                    public void run() {
                        PicassoManager.setImage(
                                ctx,
                                PicassoManager.getScaledImageUrl(
                                        avatar,
                                        activity_attention_item_icon.getMeasuredWidth(),
                                        activity_attention_item_icon.getMeasuredHeight()),
                                R.drawable.circle_list_user_icon,
                                R.drawable.circle_list_user_icon,
                                activity_attention_item_icon);
                    }
                });
            } else {
                // Resetting to the default icon stops a reused row showing another fan's avatar.
                activity_attention_item_icon.setImageResource(R.drawable.circle_list_user_icon);
            }

            // An empty nickname, level or fans count clears that text.
            if (!CheckUtil.isEmpty(libraryAdapterList.get(position).fans.nickName)) {
                usernameView.setText(libraryAdapterList.get(position).fans.nickName);
            } else {
                usernameView.setText("");
            }
            if (!CheckUtil.isEmpty(libraryAdapterList.get(position).fans.level)) {
                // For example, level 3 shows "Lv3" and a fan count of 8 shows "粉8".
                rankView.setText("Lv" + libraryAdapterList.get(position).fans.level);
            } else {
                rankView.setText("");
            }
            if (!CheckUtil.isEmpty(libraryAdapterList.get(position).fans.fansCount)) {
                fansView.setText("粉" + libraryAdapterList.get(position).fans.fansCount);
            } else {
                fansView.setText("");
            }

        }

        activity_attention_item_icon.setTag(position);
        activity_attention_item_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.IconClick(libraryAdapterList.get(Integer.parseInt(v.getTag() + "")));
                }
            }
        });


        //控制粉丝状态
        if (libraryAdapterList.get(position).isFriend == 1) {
            // Codes 0 and 2 both show the follow button text, and 1 shows mutual follow; any other
            // code leaves the label unchanged.
            fansStatusView.setText("互为关注");
        } else if (libraryAdapterList.get(position).isFriend == 0) {
            fansStatusView.setText("+关注");
        } else if (libraryAdapterList.get(position).isFriend == 2) {
            fansStatusView.setText("+关注");
        }
        // The position tag lets the click handler fetch the current entry when the view is reused.
        fansStatusView.setTag(position);
        fansStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.AttentionClick(libraryAdapterList.get(Integer.parseInt(v.getTag() + "")));
                }

            }
        });
    }

}
