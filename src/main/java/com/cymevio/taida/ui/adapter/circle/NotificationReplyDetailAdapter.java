/*
 * Shows the replies under one notification as a list, with each row rendered as a single rich text
 * line: "name 回复 target:  comment". Name spans are clickable, and the reply time sits underneath.
 * Rows come from BaseAdapter's libraryAdapterList. A second list, commentDatas, only grows through
 * addData and decides whether the last row shows a "more" button. Taps on the row, the text, a
 * name or "more" go to the NotificationReplyListener given to the constructor.
 */
package com.cymevio.taida.ui.adapter.circle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvino.library.util.CheckUtil;
import com.galvino.library.util.PreferencesUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.config.ClubConfig;
import com.cymevio.taida.entity.circle.ReplyDetailEntity;
import com.cymevio.taida.ui.common.BaseAdapter;
import com.cymevio.taida.ui.util.emoji.EmojiTextView;
import com.cymevio.taida.util.DensityUtil;
import com.cymevio.taida.util.DrawableUtil;
import com.cymevio.taida.util.TimeHelper;

import java.util.ArrayList;
import java.util.List;

public class NotificationReplyDetailAdapter extends BaseAdapter<ReplyDetailEntity.Data.Comments.CommentData> {
    /**
     * Accumulates every page passed to addData. ClearList does not touch it; only ClearData
     * empties it.
     */
    List<ReplyDetailEntity.Data.Comments.CommentData> commentDatas = new ArrayList<>();
    private NotificationReplyListener listener;
    /**
     * Id of the current user; a comment author matching it is drawn with the badge treatment in
     * createUserSpan.
     */
    private String userId;

    public NotificationReplyDetailAdapter(Context ctx, String userId, NotificationReplyListener listener) {
        super(ctx);
        this.userId = userId;
        this.listener = listener;
    }

    @Override
    public void addData(List<ReplyDetailEntity.Data.Comments.CommentData> list) {
        super.addData(list);
        commentDatas.addAll(list);
    }

    /**
     * Empties only the displayed rows; commentDatas keeps its count, so the "more" rule still sees
     * earlier pages.
     */
    public void ClearList() {
        libraryAdapterList.clear();
        notifyDataSetChanged();
    }

    public void ClearData() {
        commentDatas.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.activity_notification_reply_detail_reply, null);
    }

    @Override
    public void initItemView(final int i, View view, ViewGroup viewGroup) {
        super.initItemView(i, view, viewGroup);

        LinearLayout activity_notification_reply_detail_reply_com = (LinearLayout) view.findViewById(R.id.activity_notification_reply_detail_reply_com);
        RelativeLayout activity_notification_reply_detail_reply_lay1 = (RelativeLayout) view.findViewById(R.id.activity_notification_reply_detail_reply_lay1);
        TextView activity_invitation_detail_reply_time1 = (TextView) view.findViewById(R.id.activity_invitation_detail_reply_time1);

        View activity_invitation_detail_reply_view = view.findViewById(R.id.activity_invitation_detail_reply_view);
        final TextView activity_invitation_detail_more = (TextView) view.findViewById(R.id.activity_invitation_detail_more);

        // The last row drops its separator entirely (GONE), while other rows keep its space but
        // hide it (INVISIBLE).
        if (i == (libraryAdapterList.size() - 1)) {
            activity_invitation_detail_reply_view.setVisibility(View.GONE);
        } else {
            activity_invitation_detail_reply_view.setVisibility(View.INVISIBLE);
        }
        // Notification type read from preferences, defaulting to 0. Only 2001 adds the image badge
        // in createUserSpan.
        int type = PreferencesUtil.getPreferences(ClubConfig.NOTIFICATION_TYPE, 0);

        // Clears any text view added by an earlier bind of this row view, so the container holds
        // exactly one comment text.
        activity_notification_reply_detail_reply_com.removeAllViews();
        EmojiTextView tv = new EmojiTextView(ctx);
        tv.setTextIsSelectable(true);
        //设置行间距
        tv.setLineSpacing(DensityUtil.dip2px(ctx, 2f), 1f);
        tv.setTextColor(Color.parseColor("#FFFFFF"));
        tv.setTextSize(12);
        // The position is stored as a tag so the click handler below can look the item up again
        // from the tag.
        tv.setTag(i);

        setCommentList(libraryAdapterList.get(i), tv, type);
        activity_notification_reply_detail_reply_com.addView(tv);

        tv.setOnClickListener(v -> {
            if (listener != null) {
                listener.ItemClick(libraryAdapterList.get(Integer.parseInt("" + v.getTag())));
            }
        });
        if (!CheckUtil.isEmpty(libraryAdapterList.get(i).createdAt)) {
            activity_invitation_detail_reply_time1.setText(TimeHelper.getRelativeTime(libraryAdapterList.get(i).createdAt) + "");
        } else {
            activity_invitation_detail_reply_time1.setText("");
        }
        // "More" appears only on the last row and only once at least 10 comments have been added.
        // For example, after one page of 10 the last row shows it; after a page of 7 it stays
        // hidden.
        if (i == libraryAdapterList.size() - 1) {
            if (commentDatas.size() >= 10) {
                activity_invitation_detail_more.setVisibility(View.VISIBLE);
            } else {
                activity_invitation_detail_more.setVisibility(View.GONE);
            }
        } else {
            activity_invitation_detail_more.setVisibility(View.GONE);
        }
        activity_invitation_detail_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Hidden before MoreClick so it cannot be tapped twice while the next page
                    // loads.
                    activity_invitation_detail_more.setVisibility(View.GONE);
                    listener.MoreClick();
                }
            }
        });
        activity_notification_reply_detail_reply_lay1.setTag(i);
        activity_notification_reply_detail_reply_lay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.ItemClick(libraryAdapterList.get(Integer.parseInt("" + view.getTag())));
                }
            }
        });
    }

    /**
     * 测量控件并返回其宽度
     */
    public float getCharWidth(TextView textView, char ch) {
        textView.measure(0, 0);
        return textView.getMeasuredWidth();
    }

    /**
     * Builds "name 回复 target:  comment" into one SpannableStringBuilder. Without a userAnswerTag
     * the target part is simply left out, giving "name 回复 :  comment". A comment is appended only
     * when the check below passes.
     */
    private void setCommentList(ReplyDetailEntity.Data.Comments.CommentData commentData, EmojiTextView etv, int type) {
        if (CheckUtil.isEmpty(commentData)) {
            return;
        }
        SpannableStringBuilder commentList = new SpannableStringBuilder();
        SpannableString nameSpan = createUserSpan(etv, commentData.authorNick, commentData.authorId, TextUtils.equals(userId, commentData.authorId), type);
        SpannableString targetSpan = null;
        if (!CheckUtil.isEmpty(commentData.userAnswerTag)) {
            targetSpan = createUserSpan(etv, commentData.userAnswerTag.authorNick, commentData.userAnswerTag.authorId, TextUtils.equals(userId, commentData.userAnswerTag.authorId), type);
        }

        commentList.append(nameSpan).append(" 回复 ");
        if (targetSpan != null) {
            commentList.append(targetSpan);
        }
        commentList.append(":  ");
        if (!CheckUtil.isEmpty(commentData.comment) || "null".equals(commentData.comment)) {
            commentList.append(commentData.comment);
        }
        // LinkMovementMethod is what lets the ClickableSpans on the names receive taps.
        etv.setMovementMethod(LinkMovementMethod.getInstance());
        etv.setEmojiText(commentList);
    }

    /**
     * Wraps a name in a span that calls userClick with the given id and is drawn in #69D1FF
     * without underline. An empty name returns an empty span with no click target.
     */
    private SpannableString createUserSpan(EmojiTextView tv, String authorName, String userID, boolean isBest, int type) {
        if (!TextUtils.isEmpty(authorName)) {
            if (isBest) {
                // The two trailing spaces give room for the badge: the image span below replaces
                // the last of them.
                authorName = authorName + "  ";
            }
            SpannableString authorSpan = new SpannableString(authorName);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.userClick(userID);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#69D1FF"));
                    ds.setUnderlineText(false);//去掉超链接下划线
                }
            };
            int start = 0;
            int end = start + authorName.length();
            authorSpan.setSpan(clickableSpan, start, end, 0);
            if (type == 2001 && isBest) {
                // Badge height is the font's descent minus ascent, so the drawable matches the
                // line's text height.
                float textHeight = tv.getPaint().descent() - tv.getPaint().ascent();
                Drawable drawable = DrawableUtil.getFixedHeightDrawable(ctx, R.drawable.news_tag_video_bg_new, (int) textHeight);
                ImageSpan imgSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                authorSpan.setSpan(imgSpan, authorSpan.length() - 1, authorSpan.length(), 0);
            }
            return authorSpan;
        }
        return new SpannableString("");
    }

    /**
     * ItemClick is fired both by the comment text and by the row layout; userClick receives the id
     * bound into a name span.
     */
    public interface NotificationReplyListener {
        void ItemClick(ReplyDetailEntity.Data.Comments.CommentData client);

        void MoreClick();

        void userClick(String id);

        void user2Click(ReplyDetailEntity.Data.Comments.CommentData.UserAnswerTag user);
    }
}
