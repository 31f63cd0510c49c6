/*
 * Binds reply notifications (ReplyEntity.Data.DataList) to rows: getItemView inflates a fresh row
 * and initItemView fills it for one position from libraryAdapterList. Sender details (tag icon,
 * avatar, nickname, relative time) come from the item's from object, and the item type picks which
 * fields of target and superObject fill the two emoji text views. Clicks on the avatar, nickname,
 * whole row and reply-button area go to the ReplyListener. Each handler looks the item up again
 * from the position stored as the view's tag.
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
import com.cymevio.taida.entity.notification.ReplyEntity;
import com.cymevio.taida.ui.common.BaseAdapter;
import com.cymevio.taida.ui.util.RoundAngleImageView;
import com.cymevio.taida.ui.util.emoji.EmojiTextView;
import com.cymevio.taida.util.PicassoManager;
import com.cymevio.taida.util.TimeHelper;
import com.squareup.picasso.Picasso;

public class ReplyAdapter extends BaseAdapter<ReplyEntity.Data.DataList> {
    /**
     * May be null; every click handler checks it first, so with no listener the clicks do nothing.
     */
    private ReplyListener replyListener;

    public ReplyAdapter(Context ctx,ReplyListener replyListener) {
        super(ctx);
        this.replyListener=replyListener;
    }

    @Override
    public View getItemView() {
        // Inflated with a null parent, so the root's XML layout parameters are not resolved
        // against any parent here.
        return View.inflate(ctx, R.layout.fragment_reply_item, null);
    }

    @Override
    public void initItemView(final int position, View view, ViewGroup parent) {
        super.initItemView(position, view, parent);
        LinearLayout fragment_reply_item_lLay = (LinearLayout) view.findViewById(R.id.fragment_reply_item_lLay);
        final RoundAngleImageView fragment_reply_item_user_icon = (RoundAngleImageView) view.findViewById(R.id.fragment_reply_item_user_icon);
        TextView fragment_reply_item_username = (TextView) view.findViewById(R.id.fragment_reply_item_username);
        TextView fragment_reply_item_time = (TextView) view.findViewById(R.id.fragment_reply_item_time);
        TextView fragment_reply_item_tx = (TextView) view.findViewById(R.id.fragment_reply_item_tx);
        LinearLayout fragment_reply_item_bn_lLay = (LinearLayout) view.findViewById(R.id.fragment_reply_item_bn_lLay);
        EmojiTextView fragment_reply_item_content = (EmojiTextView) view.findViewById(R.id.fragment_reply_item_content);
        EmojiTextView fragment_reply_item_mine_reply = (EmojiTextView) view.findViewById(R.id.fragment_reply_item_mine_reply);
        ImageView fragment_reply_item_user_taglist= (ImageView) view.findViewById(R.id.fragment_reply_item_user_taglist);
        // When from is empty, the tag icon, avatar, nickname and time views are not touched and
        // keep whatever they already show.
        if(!CheckUtil.isEmpty(libraryAdapterList.get(position).from)){
            // Only the first tag's icon is shown; a null or empty tag list hides the icon view.
            if(libraryAdapterList.get(position).from.tagList!=null&&libraryAdapterList.get(position).from.tagList.size()!=0){
                fragment_reply_item_user_taglist.setVisibility(View.VISIBLE);
                // Concatenating with "" turns a null iconUrl into the text "null", so load never
                // gets a null argument; a failed load shows shape_error.
                Picasso.with(ctx).load(libraryAdapterList.get(position).from.tagList.get(0).iconUrl + "").placeholder(null).error(R.drawable.
                        shape_error)
                        .into(fragment_reply_item_user_taglist);
            }else {
                fragment_reply_item_user_taglist.setVisibility(View.GONE);
            }
            if(!CheckUtil.isEmpty(libraryAdapterList.get(position).from.avatar)){
                // Load once the view is measured so the scaled URL matches its size
                final String avatar = libraryAdapterList.get(position).from.avatar;
                fragment_reply_item_user_icon.post(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the avatar read when the runnable was posted, not the list as it
                        // stands when the runnable runs.
                        PicassoManager.setImage(ctx, PicassoManager.getScaledImageUrl(
                                        avatar, fragment_reply_item_user_icon.getMeasuredWidth(),
                                        fragment_reply_item_user_icon.getMeasuredHeight()), R.drawable
                                        .circle_list_user_icon,
                                R.drawable.circle_list_user_icon, fragment_reply_item_user_icon);
                    }
                });
            }else{
                // Set at once, with no post, since no measured size is needed for a local
                // drawable.
                fragment_reply_item_user_icon.setImageResource(R.drawable.circle_list_user_icon);
            }
            if(!CheckUtil.isEmpty(libraryAdapterList.get(position).from.nickName)){
                fragment_reply_item_username.setText(libraryAdapterList.get(position).from.nickName);
            }else {
                fragment_reply_item_username.setText("");
            }
            if(!CheckUtil.isEmpty(libraryAdapterList.get(position).createdAt)){
                fragment_reply_item_time.setText(TimeHelper.getRelativeTime(libraryAdapterList.get
                        (position).createdAt));
            }else{
                fragment_reply_item_time.setText("");
            }
        }
        // Only these two type values take the topic branch; any other value, null included, takes
        // the reply branch, because equals is called on the constant.
        if("COMMENT_ME_REPLY".equals(libraryAdapterList.get(position).type)||"COMMENT_ME_TOPIC".equals(libraryAdapterList.get(position).type)){
            // Label for a reply to the user's topic; the else branch sets the label for a reply to
            // the user's reply.
            fragment_reply_item_tx.setText("回复我的主题");
            // Both target and target.content must be non-empty, or both text views are cleared.
            if(!CheckUtil.isEmpty(libraryAdapterList.get(position).target)&&!CheckUtil.isEmpty(libraryAdapterList.get(position).target.content)){
                fragment_reply_item_content.setEmojiText(libraryAdapterList.get(position).target.content);
                if(!CheckUtil.isEmpty(libraryAdapterList.get(position).superObject)){
                    // superObject.content is shown without its own emptiness check.
                    fragment_reply_item_mine_reply.setEmojiText(libraryAdapterList.get(position).superObject.content);
                }else{
                    fragment_reply_item_mine_reply.setEmojiText("");
                }
            }else{
                fragment_reply_item_content.setEmojiText("");
                fragment_reply_item_mine_reply.setEmojiText("");
            }
        }else{
            fragment_reply_item_tx.setText("回复我的回复");
            // In this branch the quoted text comes from target.comment rather than target.content.
            if(!CheckUtil.isEmpty(libraryAdapterList.get(position).target)&&!CheckUtil.isEmpty(libraryAdapterList.get(position).target.comment)){
                fragment_reply_item_content.setEmojiText(libraryAdapterList.get(position).target.comment);
                if(!CheckUtil.isEmpty(libraryAdapterList.get(position).superObject)){
                    // superObject.comment is preferred; when it is empty, superObject.content is
                    // shown instead.
                    if(!CheckUtil.isEmpty(libraryAdapterList.get(position).superObject.comment)){
                        fragment_reply_item_mine_reply.setEmojiText(libraryAdapterList.get(position).superObject.comment);
                    }else{
                        fragment_reply_item_mine_reply.setEmojiText(libraryAdapterList.get(position).superObject.content);
                    }
                }else{
                    fragment_reply_item_mine_reply.setEmojiText("");
                }
            }else{
                fragment_reply_item_content.setEmojiText("");
                fragment_reply_item_mine_reply.setEmojiText("");
            }
        }
        // The position is stored as a tag on each bind, so a reused view reports its current row;
        // for example tag 3 becomes "3", parses back to 3 and selects item 3.
        fragment_reply_item_user_icon.setTag(position);
        fragment_reply_item_user_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(replyListener!=null){
                    replyListener.IconClick(libraryAdapterList.get(Integer.parseInt(v.getTag()+"")));
                }
            }
        });
        fragment_reply_item_username.setTag(position);
        // The nickname reports the same IconClick event as the avatar.
        fragment_reply_item_username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(replyListener!=null){
                    replyListener.IconClick(libraryAdapterList.get(Integer.parseInt(v.getTag()+"")));
                }
            }
        });
        fragment_reply_item_lLay.setTag(position);
        // A tap anywhere on the row's main layout reports ItemOnClick.
        fragment_reply_item_lLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(replyListener!=null){
                    replyListener.ItemOnClick(libraryAdapterList.get(Integer.parseInt(v.getTag()+"")));
                }
            }
        });
        fragment_reply_item_bn_lLay.setTag(position);
        // Only this button area reports ReplyOnClick.
        fragment_reply_item_bn_lLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(replyListener!=null){
                    replyListener.ReplyOnClick(libraryAdapterList.get(Integer.parseInt(v.getTag()+"")));
                }
            }
        });
    }
    /**
     * Each callback receives the list item itself, looked up again at click time, not a copy made
     * during binding.
     */
    public interface ReplyListener{
        void IconClick(ReplyEntity.Data.DataList dataList);
        void ReplyOnClick(ReplyEntity.Data.DataList dataList);
        void ItemOnClick(ReplyEntity.Data.DataList dataList);
    }
}
