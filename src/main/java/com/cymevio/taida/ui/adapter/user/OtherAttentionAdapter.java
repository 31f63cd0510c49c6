/*
 * Binds another user's follow list of AttentionEntity.Data entries into activity_attention_item
 * rows, showing each nested user's avatar, tag icon, name, level, fan count and signature or
 * verification text. getState stores the current user's followings and followers, clears every
 * entry's two status flags, and refreshes. Each bind then sets those flags by searching both lists
 * for the entry's userId and derives the status label from them. Position tags on the avatar and
 * status views let the click handlers pass the current entry to the AttentionListener.
 */
package com.cymevio.taida.ui.adapter.user;

import android.content.Context;
import android.util.Log;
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
 * 他人关注列表适配器
 */

public class OtherAttentionAdapter extends BaseAdapter<AttentionEntity.Data> {

    private AttentionListener listener;
    /**
     * Start out empty so the status scans in initItemView find no matches until getState supplies
     * real data.
     */
    AttentionEntity attentionEntity = new AttentionEntity();
    AttentionEntity fanEntity = new AttentionEntity();

    public interface AttentionListener {
        void IconClick(AttentionEntity.Data user);

        void AttentionClick(AttentionEntity.Data user);
    }

    public void ClearList() {
        libraryAdapterList.clear();
        notifyDataSetChanged();
    }

    public OtherAttentionAdapter(Context ctx, AttentionListener listener) {
        super(ctx);
        this.listener = listener;
    }

    /**
     * The flags must be cleared here because binding only ever sets them to true; without this
     * reset, entries would keep a status from the previous data.
     */
    public void getState(String usreId, AttentionEntity followings, AttentionEntity followers) {
        this.attentionEntity = followings;
        this.fanEntity = followers;
        for (int i = 0; i < libraryAdapterList.size(); i++) {
            libraryAdapterList.get(i).isAttented = false;
            libraryAdapterList.get(i).isFansed = false;
        }
        notifyDataSetChanged();
    }

    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.activity_attention_item, null);
    }

    @Override
    public void initItemView(final int position, View convertView, ViewGroup parent) {
        super.initItemView(position, convertView, parent);

        final ImageView activity_attention_item_icon = (ImageView) convertView.findViewById(R.id.activity_attention_item_icon);
        TextView usernameView = (TextView) convertView.findViewById(R.id.activity_attention_item_username);
        TextView rankView = (TextView) convertView.findViewById(R.id.activity_attention_item_rank);
        TextView fansView = (TextView) convertView.findViewById(R.id.activity_attention_item_fans);
        TextView fansStatusView = (TextView) convertView.findViewById(R.id.activity_attention_item_fans_status);

        ImageView tagListView = (ImageView) convertView.findViewById(R.id.activity_attention_item_user_taglist);
        TextView signerView = (TextView) convertView.findViewById(R.id.activity_attention_item_user_signer);
        TextView signerContentView = (TextView) convertView.findViewById(R.id.activity_attention_item_user_signercontent);
        // Without a user record this block is skipped and a reused row keeps its previous content.
        if (!CheckUtil.isEmpty(libraryAdapterList.get(position).user)) {

            // A signature is shown only when non-null, non-empty and not the text "null";
            // verification info, checked inside this branch, then replaces it.
            if (libraryAdapterList.get(position).user.signature != null
                    && !libraryAdapterList.get(position).user.signature.equals("")
                    && !libraryAdapterList.get(position).user.signature.equals("null")) {
                signerView.setVisibility(View.VISIBLE);
                signerView.setText("个性签名 ：");
                signerContentView.setVisibility(View.VISIBLE);
                signerContentView.setText("" + libraryAdapterList.get(position).user.signature);
                if (libraryAdapterList.get(position).user.vipinfo != null
                        && !libraryAdapterList.get(position).user.vipinfo.equals("")
                        && !libraryAdapterList.get(position).user.vipinfo.equals("null")) {
                    signerView.setVisibility(View.VISIBLE);
                    signerView.setText("认证信息 ：");

                    signerContentView.setVisibility(View.VISIBLE);
                    signerContentView.setText("" + libraryAdapterList.get(position).user.vipinfo);
                }
            } else {
                Log.e("", "");
                // GONE removes both views from the layout, so the row shrinks when no signature
                // exists.
                signerView.setVisibility(View.GONE);
                signerContentView.setVisibility(View.GONE);
            }


            //********判断标签的选择********//
            if (libraryAdapterList.get(position).user.tagList == null ||
                    libraryAdapterList.get(position).user.tagList.size() == 0) {
                tagListView.setVisibility(View.GONE);
            } else {
                tagListView.setVisibility(View.VISIBLE);
                // Only the first tag's icon is loaded.
                Picasso.with(ctx).load(libraryAdapterList.get(position).user.tagList.get(0).iconUrl + "")
                        .placeholder(null)
                        .error(R.drawable.shape_error)
                        .into(tagListView);
            }


            if (!CheckUtil.isEmpty(libraryAdapterList.get(position).user.avatar)) {
                final String avatar = libraryAdapterList.get(position).user.avatar;
                // Deferred until after layout, so the measured size can be used to request a
                // scaled avatar.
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
                // Resets the icon so a reused row does not show an earlier avatar.
                activity_attention_item_icon.setImageResource(R.drawable.circle_list_user_icon);
            }

            // An empty nickname clears the name text.
            if (!CheckUtil.isEmpty(libraryAdapterList.get(position).user.nickName)) {
                usernameView.setText(libraryAdapterList.get(position).user.nickName);
            } else {
                usernameView.setText("");
            }
            // A missing level or fan count leaves that text as the reused view last showed; a
            // level of 4 shows "Lv4".
            if (!CheckUtil.isEmpty(libraryAdapterList.get(position).user.level)) {
                rankView.setText("Lv" + libraryAdapterList.get(position).user.level);
            }
            if (!CheckUtil.isEmpty(libraryAdapterList.get(position).user.fansCount)) {
                fansView.setText("粉" + libraryAdapterList.get(position).user.fansCount);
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


        //根据关注数据和粉丝数据控制关注状态
        if (!CheckUtil.isEmpty(attentionEntity.data)) {
            // Linear search of the followings by userId; the first match marks the entry as
            // followed and stops the scan.
            for (int i = 0; i < attentionEntity.data.size(); i++) {
                if (attentionEntity.data.get(i).userId.equals(libraryAdapterList.get(position).userId)) {
                    libraryAdapterList.get(position).isAttented = true;
                    break;
                }
            }
        }
        // The same search over the followers marks the entry as following back.
        if (!CheckUtil.isEmpty(fanEntity.data)) {
            for (int i = 0; i < fanEntity.data.size(); i++) {
                if (fanEntity.data.get(i).userId.equals(libraryAdapterList.get(position).userId)) {
                    libraryAdapterList.get(position).isFansed = true;
                    break;
                }
            }
        }

        // For example, an entry found in followings but not followers shows "已关注", found in both
        // shows "互为关注", and found only in followers or in neither shows "+关注".
        if (libraryAdapterList.get(position).isAttented && libraryAdapterList.get(position).isFansed) {
            fansStatusView.setText("互为关注");
        } else if (!libraryAdapterList.get(position).isAttented && libraryAdapterList.get(position).isFansed) {
            fansStatusView.setText("+关注");
        } else if (libraryAdapterList.get(position).isAttented && !libraryAdapterList.get(position).isFansed) {
            fansStatusView.setText("已关注");
        } else if (!libraryAdapterList.get(position).isAttented && !libraryAdapterList.get(position).isFansed) {
            fansStatusView.setText("+关注");
        }


        // Tag rewritten on each bind so the handler fetches the entry now at this position.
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
