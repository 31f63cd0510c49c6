/*
 * Binds each AttentionEntity.Data entry in the base adapter's list into a row inflated from
 * activity_attention_item. Each row shows the nested user's avatar, first tag icon, name, level,
 * fan count, and either signature or verification text. The follow-status label comes straight
 * from the entry's isFriend code. initItemView stores the row position as a tag on the avatar and
 * status views. Their click handlers read that tag back and pass the matching entry to the
 * AttentionListener given to the constructor.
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
import com.cymevio.taida.ui.util.RoundAngleImageView;
import com.cymevio.taida.util.PicassoManager;
import com.squareup.picasso.Picasso;

/**
 * 我的关注适配器
 */

public class AttentionAdapter extends BaseAdapter<AttentionEntity.Data> {

    private AttentionListener listener;
    AttentionEntity attentionEntity = new AttentionEntity();
    AttentionEntity fanEntity = new AttentionEntity();
    String userId;
    /**
     * Callbacks for taps on a row; each receives the list entry whose position was tagged on the
     * tapped view at its most recent bind.
     */
    public interface AttentionListener {
        void IconClick(AttentionEntity.Data user);

        void AttentionClick(AttentionEntity.Data user);
    }

    /**
     * Empties the list inherited from BaseAdapter and asks the view to redraw, so no rows show
     * until new entries are added.
     */
    public void ClearList() {
        libraryAdapterList.clear();
        notifyDataSetChanged();
    }

    /**
     * The listener may be null; both click handlers check for that before calling it.
     */
    public AttentionAdapter(Context ctx, AttentionListener listener) {
        super(ctx);
        this.listener = listener;
    }


    @Override
    public View getItemView() {
        // Inflates a new row with no parent, so the root's layout parameters are not resolved
        // against a container here.
        return View.inflate(ctx, R.layout.activity_attention_item, null);
    }

    @Override
    public void initItemView(final int position, View convertView, ViewGroup parent) {
        // The base binding runs before this row's own views are filled.
        super.initItemView(position, convertView, parent);

        final RoundAngleImageView activity_attention_item_icon = (RoundAngleImageView) convertView.findViewById(R.id.activity_attention_item_icon);
        TextView usernameView = (TextView) convertView.findViewById(R.id.activity_attention_item_username);
        TextView rankView = (TextView) convertView.findViewById(R.id.activity_attention_item_rank);
        TextView fansView = (TextView) convertView.findViewById(R.id.activity_attention_item_fans);
        TextView fansStatusView = (TextView) convertView.findViewById(R.id.activity_attention_item_fans_status);
        ImageView tagListView = (ImageView) convertView.findViewById(R.id.activity_attention_item_user_taglist);
        TextView signerView = (TextView) convertView.findViewById(R.id.activity_attention_item_user_signer);
        TextView signerContentView = (TextView) convertView.findViewById(R.id.activity_attention_item_user_signercontent);

        // When the entry has no user, this whole block is skipped and the row keeps whatever text
        // and images a reused view last showed.
        if (!CheckUtil.isEmpty(libraryAdapterList.get(position).user)) {

            // A signature counts as present only when it is non-null, not empty and not the
            // literal string "null". Verification info is checked only inside this branch, so with
            // no signature both views are hidden even if vipinfo is set.
            if (libraryAdapterList.get(position).user.signature != null
                    && !libraryAdapterList.get(position).user.signature.equals("")
                    && !libraryAdapterList.get(position).user.signature.equals("null")) {
                signerView.setVisibility(View.VISIBLE);
                signerView.setText("个性签名 ：");
                signerContentView.setVisibility(View.VISIBLE);
                signerContentView.setText("" + libraryAdapterList.get(position).user.signature);


                // When both are present, verification info overwrites the signature label and
                // text, so the row shows one or the other.
                if (libraryAdapterList.get(position).user.vipinfo != null
                        && !libraryAdapterList.get(position).user.vipinfo.equals("")
                        && !libraryAdapterList.get(position).user.vipinfo.equals("null")) {
                    signerView.setVisibility(View.VISIBLE);
                    signerView.setText("认证信息 ：");

                    signerContentView.setVisibility(View.VISIBLE);
                    signerContentView.setText("" + libraryAdapterList.get(position).user.vipinfo);
                }
            } else {
                signerView.setVisibility(View.GONE);
                signerContentView.setVisibility(View.GONE);
                Log.e("AttentionAdapter", "00000000000000000000000000000");
            }

            //********判断标签的选择********//
            if (libraryAdapterList.get(position).user.tagList == null ||
                    libraryAdapterList.get(position).user.tagList.size() == 0) {
                tagListView.setVisibility(View.GONE);
            } else {
                // Only the first tag's icon is loaded; the error drawable covers a failed load.
                tagListView.setVisibility(View.VISIBLE);
                Picasso.with(ctx).load(libraryAdapterList.get(position).user.tagList.get(0).iconUrl + "")
                        .placeholder(null)
                        .error(R.drawable.shape_error)
                        .into(tagListView);
            }

            if (!CheckUtil.isEmpty(libraryAdapterList.get(position).user.avatar)) {
                final String avatar = libraryAdapterList.get(position).user.avatar;
                // Loading is posted to the view's queue so it runs after layout, when the measured
                // width and height are known and can size the scaled image URL. The same default
                // icon is passed for both drawable arguments.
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
                // The default icon is set directly so a reused row does not keep an earlier
                // avatar.
                activity_attention_item_icon.setImageResource(R.drawable.circle_list_user_icon);
            }

            if (!CheckUtil.isEmpty(libraryAdapterList.get(position).user.nickName)) {
                usernameView.setText(libraryAdapterList.get(position).user.nickName);
            } else {
                usernameView.setText("");
            }
            if (!CheckUtil.isEmpty(libraryAdapterList.get(position).user.level)) {
                // A level of 5 shows "Lv5"; a missing level shows "Lv0".
                rankView.setText("Lv" + libraryAdapterList.get(position).user.level);
            } else {
                rankView.setText("Lv0");
            }
            if (!CheckUtil.isEmpty(libraryAdapterList.get(position).user.fansCount)) {
                // A fan count of 12 shows "粉12"; a missing count shows "粉0".
                fansView.setText("粉" + libraryAdapterList.get(position).user.fansCount);
            } else {
                fansView.setText("粉" + 0);
            }

        }

        // The tag is rewritten on every bind so a reused view reports the entry now at this
        // position, not the one it held before.
        activity_attention_item_icon.setTag(position);
        activity_attention_item_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.IconClick(libraryAdapterList.get(Integer.parseInt(v.getTag() + "")));
                }
            }
        });

        //控制关注状态
        if (libraryAdapterList.get(position).isFriend==1){
            // Codes handled here and below: 1 shows mutual follow, 0 shows already followed, 2
            // shows the follow button text. Any other value leaves the label as it was.
            fansStatusView.setText("互为关注");
        }else if (libraryAdapterList.get(position).isFriend==0){
            fansStatusView.setText("已关注");
        }else if (libraryAdapterList.get(position).isFriend==2){
            fansStatusView.setText("+关注");
        }

        // Same position-tag scheme as the avatar, used for AttentionClick.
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
