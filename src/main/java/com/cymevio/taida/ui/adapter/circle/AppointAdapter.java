/*
 * Fills notification list rows from AppointEntity.Data.DataList entries. Each row shows the
 * sender's first tag badge, avatar, nickname, the entry's relative creation time and a quoted text
 * picked by the entry's type. getItemView inflates a blank row and initItemView binds one
 * position, using the context and item list from the base adapter. Clicks on the avatar, nickname,
 * reply area and whole row go to the AppointListener given at construction, along with the entry
 * at that row's position.
 */
package com.cymevio.taida.ui.adapter.circle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvino.library.util.CheckUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.notification.AppointEntity;
import com.cymevio.taida.ui.common.BaseAdapter;
import com.cymevio.taida.ui.util.RoundAngleImageView;
import com.cymevio.taida.ui.util.emoji.EmojiTextView;
import com.cymevio.taida.util.PicassoManager;
import com.cymevio.taida.util.TimeHelper;
import com.squareup.picasso.Picasso;

public class AppointAdapter extends BaseAdapter<AppointEntity.Data.DataList>{
    /**
     * Receives every row click; each handler below checks it with CheckUtil.isEmpty before calling
     * it.
     */
    private AppointListener appointListener;

    /**
     * The avatar and nickname both report IconClick, the reply area reports ReplyOnClick and the
     * whole row reports ItemOnClick.
     */
    public interface AppointListener{
        void IconClick(AppointEntity.Data.DataList appointlist);
        void ItemOnClick(AppointEntity.Data.DataList appointlist);
        void ReplyOnClick(AppointEntity.Data.DataList appointlist);
    }

    public AppointAdapter(Context ctx,AppointListener appointListener) {
        super(ctx);
        this.appointListener=appointListener;
    }

    @Override
    public View getItemView() {
        // Inflated with no parent, so the row root's XML layout params are not resolved against a
        // parent here.
        return  View.inflate(ctx, R.layout.fragment_appoint_item,null);
    }

    @Override
    public void initItemView(int position, View convertView, ViewGroup parent) {
        super.initItemView(position, convertView, parent);
        // Child views are looked up again on every bind, since no view holder is kept.
        LinearLayout appointlayout= (LinearLayout) convertView.findViewById(R.id.fragment_appoint_item_lLay);
        RoundAngleImageView userIcon= (RoundAngleImageView) convertView.findViewById(R.id.fragment_appoint_item_user_icon);
        TextView usernick= (TextView) convertView.findViewById(R.id.fragment_appoint_item_username);
        TextView appintTime= (TextView) convertView.findViewById(R.id.fragment_appoint_item_time);

        LinearLayout bnLay= (LinearLayout) convertView.findViewById(R.id.fragment_appoint_item_bn_lLay);
        EmojiTextView myReply= (EmojiTextView) convertView.findViewById(R.id.fragment_appoint_item_mine_reply);
        ImageView usertag= (ImageView) convertView.findViewById(R.id.fragment_appoint_item_user_taglist);

        // Badge, avatar and nickname are only updated when the entry has a non-empty sender.
        if(!CheckUtil.isEmpty( libraryAdapterList.get(position).from)) {
            if (libraryAdapterList.get(position).from != null) {
                if (libraryAdapterList.get(position).from.tagList != null
                        && libraryAdapterList.get(position).from.tagList.size() != 0){
                    // Only the first tag's icon is shown, with shape_error drawn if loading fails.
                    usertag.setVisibility(View.VISIBLE);
                    Picasso.with(ctx).load(String.valueOf(libraryAdapterList.get(position).from.tagList.get(0).iconUrl)).placeholder(null).error(R.drawable.shape_error).into(usertag);
                }else{
                    // INVISIBLE rather than GONE, so the badge keeps its space and the row layout
                    // does not shift.
                    usertag.setVisibility(View.INVISIBLE);
                }
            }
//图片加载
                if (!CheckUtil.isEmpty(libraryAdapterList.get(position).from.avatar)) {
                    // Asks for an image scaled to the view's current measured size; both the
                    // placeholder and the error image are the default avatar.
                    String iconUrl = PicassoManager.getScaledImageUrl(libraryAdapterList.get(position).from.avatar,
                            userIcon.getMeasuredWidth(),
                            userIcon.getMeasuredHeight());
                    PicassoManager.setImage(ctx,iconUrl,R.drawable.circle_list_user_icon,R.drawable.circle_list_user_icon,userIcon);
                } else {
                    // Set explicitly so a reused row does not keep the previous user's avatar.
                    userIcon.setImageResource(R.drawable.circle_list_user_icon);
                }

//名字
                if (!CheckUtil.isEmpty(libraryAdapterList.get(position).from.nickName)) {
                    usernick.setText(libraryAdapterList.get(position).from.nickName);
                } else {
                    // Cleared for the same reason: a reused row would otherwise show the old
                    // nickname.
                    usernick.setText("");
                }
        }



//时间
            if (!CheckUtil.isEmpty(libraryAdapterList.get(position).createdAt)){
                // Shown as a time relative to now, and only when createdAt is present.
                appintTime.setText(TimeHelper.getRelativeTime(libraryAdapterList.get(position).createdAt));
            }
        if (!CheckUtil.isEmpty(libraryAdapterList.get(position).type)){
            // The quoted text source depends on type: AT_ME_REPLAY uses target.content,
            // AT_ME_COMMENT uses target.comment, and AT_ME_TOPIC uses the entry's own content. Any
            // other type leaves myReply as it is.
            if(libraryAdapterList.get(position).type.equals("AT_ME_REPLAY")){
                if(!CheckUtil.isEmpty(libraryAdapterList.get(position).target)){
                    if (!CheckUtil.isEmpty(libraryAdapterList.get(position).target.content)){
                        myReply.setEmojiText(libraryAdapterList.get(position).target.content);
                    }
                }
            }else if(libraryAdapterList.get(position).type.equals("AT_ME_COMMENT")){
                if (!CheckUtil.isEmpty(libraryAdapterList.get(position).target)){
                    if (!CheckUtil.isEmpty(libraryAdapterList.get(position).target.comment)){
                        myReply.setEmojiText(libraryAdapterList.get(position).target.comment);
                    }
                }
            }else if (libraryAdapterList.get(position).type.equals("AT_ME_TOPIC")){
                if(!CheckUtil.isEmpty(libraryAdapterList.get(position).content)){
                    myReply.setEmojiText(libraryAdapterList.get(position).content);
                }
            }
        }
        // The bound position is stored on the view, and the handler reads it back at click time.
        // For example, tag 3 becomes "3" and is parsed back to 3, which selects entry 3.
        userIcon.setTag(position);
        userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!CheckUtil.isEmpty(appointListener)){
                    // The avatar click hands the listener the entry at the tagged position.
                    appointListener.IconClick(libraryAdapterList.get(Integer.parseInt(v.getTag()+"")));
                }
            }
        });
        usernick.setTag(position);
        usernick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!CheckUtil.isEmpty(appointListener)){
                    // The nickname click reports IconClick too, so it acts the same as tapping the
                    // avatar.
                    appointListener.IconClick(libraryAdapterList.get(Integer.parseInt(v.getTag()+"")));
                }
            }
        });

        bnLay.setTag(position);
        bnLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!CheckUtil.isEmpty(appointListener)){
                    // A tap on the reply area is reported separately from a tap on the row, so the
                    // listener can handle a reply differently from opening the item.
                    appointListener.ReplyOnClick(libraryAdapterList.get(Integer.parseInt(v.getTag()+"")));
                }
            }
        });
        appointlayout.setTag(position);
        appointlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!CheckUtil.isEmpty(appointListener)){
                    // A tap anywhere else on the row's main layout opens the item through
                    // ItemOnClick.
                    appointListener.ItemOnClick(libraryAdapterList.get(Integer.parseInt(v.getTag()+"")));
                }
            }
        });

    }
}
