/*
 * Binds each reply of a post into a list row: author avatar, nickname, level, tag icon, relative
 * post time, floor number, emoji text, up to nine images and, when
 * InvitationDetailActivity.ChageCode is 0, up to ten nested comments. getItemView inflates the row
 * layout, and initItemView fills it from libraryAdapterList at the given position. The position is
 * stored in view tags so click handlers can look the reply up again when tapped. Taps go out
 * through InvitationListener for user names and the "view all" link, onReplyFloorClickListener for
 * the whole row, and TopicImageActivity for an image. setCommentList and createUserSpan build the
 * clickable comment lines and mark the current user's name with an inline image.
 */
package com.cymevio.taida.ui.adapter.circle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvino.library.util.CheckUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.circle.CircleDetailEntity;
import com.cymevio.taida.ui.activity.circle.InvitationDetailActivity;
import com.cymevio.taida.ui.activity.circle.TopicImageActivity;
import com.cymevio.taida.ui.common.BaseAdapter;
import com.cymevio.taida.ui.util.RoundAngleImageView;
import com.cymevio.taida.ui.util.emoji.EmojiTextView;
import com.cymevio.taida.ui.view.ResizableImageView;
import com.cymevio.taida.util.DensityUtil;
import com.cymevio.taida.util.DrawableUtil;
import com.cymevio.taida.util.PicassoManager;
import com.cymevio.taida.util.TimeHelper;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class InvitationDetailAdapter extends BaseAdapter<CircleDetailEntity.Data.Replies.RepliesData> {

	/**
	 * Receives user and "view all" taps; every use is null-checked, so those taps do nothing until
	 * setInvitationListener is called.
	 */
	private InvitationListener listener;
	private onReplyFloorClickListener floorListener;
	/**
	 * The current user's id: a reply whose authorId equals it shows the user_type badge, and a
	 * comment author equal to it gets the inline image tag.
	 */
	private String userId;
	private getViewListener getViewListener;
	/**
	 * Reassigned from the row view on each initItemView call, so these fields always refer to the
	 * slots of the row bound most recently.
	 */
	private ResizableImageView activity_invitation_detail_header_image1,activity_invitation_detail_header_image2,activity_invitation_detail_header_image3,
	activity_invitation_detail_header_image4,activity_invitation_detail_header_image5,activity_invitation_detail_header_image6,activity_invitation_detail_header_image7,
	activity_invitation_detail_header_image8,activity_invitation_detail_header_image9;
	private LinearLayout activity_invitation_detail_reply_lLay,activity_invitation_detail_image_lay;
	private List<CircleDetailEntity.Data.Replies.RepliesData> repliesDatas = new ArrayList<CircleDetailEntity.Data.Replies.RepliesData>();
	/**
	 * The floor listener and user id come only from here; the InvitationListener must be set
	 * separately through setInvitationListener.
	 */
	public InvitationDetailAdapter(Context ctx, onReplyFloorClickListener listener, String userId) {
		super(ctx);
		this.floorListener = listener;
		this.userId = userId;
	}

	/**
	 * Receives the avatar, name and "view all replies" taps.
	 */
	public void setInvitationListener(InvitationListener listener) {
		this.listener = listener;
	}

	/**
	 * Empties the backing list and calls notifyDataSetChanged so the list shows no rows.
	 */
	public void ClearList() {
		libraryAdapterList.clear();
		notifyDataSetChanged();
	}
	@Override
	public View getItemView() {
		// Inflates with a null parent, so this method gives a fresh row view on every call.
		return View.inflate(ctx, R.layout.activity_invitation_detail_item, null);
	}

	@Override
	public void initItemView(final int i, View view, ViewGroup viewGroup) {
		super.initItemView(i, view, viewGroup);

		LinearLayout activity_invitation_detail_item_reply_lay = (LinearLayout) view
				.findViewById(R.id.activity_invitation_detail_item_reply_lay);
		RoundAngleImageView activity_invitation_detail_user_icon = (RoundAngleImageView) view
				.findViewById(R.id.activity_invitation_detail_user_icon);
		TextView activity_invitation_detail_username = (TextView) view
				.findViewById(R.id.activity_invitation_detail_username);
		TextView activity_invitation_detail_user_rank = (TextView) view
				.findViewById(R.id.activity_invitation_detail_user_rank);
		TextView activity_invitation_detail_user_type = (TextView) view
				.findViewById(R.id.activity_invitation_detail_user_type);
		TextView activity_invitation_detail_time = (TextView) view
				.findViewById(R.id.activity_invitation_detail_time);

		ImageView activity_invitation_detail_taglists = (ImageView) view
				.findViewById(R.id.activity_invitation_detail_taglists);
		TextView activity_invitation_floor = (TextView) view
				.findViewById(R.id.activity_invitation_floor);
		EmojiTextView activity_invitation_detail_reply_content = (EmojiTextView) view
				.findViewById(R.id.activity_invitation_detail_reply_content);
		activity_invitation_detail_reply_lLay = (LinearLayout) view
				.findViewById(R.id.activity_invitation_detail_reply_lLay);
		activity_invitation_detail_image_lay = (LinearLayout) view
				.findViewById(R.id.activity_invitation_detail_image_lay);

		activity_invitation_detail_header_image1 = (ResizableImageView) view
				.findViewById(R.id.activity_invitation_detail_header_image1);
		activity_invitation_detail_header_image2 = (ResizableImageView) view
				.findViewById(R.id.activity_invitation_detail_header_image2);
		activity_invitation_detail_header_image3 = (ResizableImageView) view
				.findViewById(R.id.activity_invitation_detail_header_image3);
		activity_invitation_detail_header_image4 = (ResizableImageView) view
				.findViewById(R.id.activity_invitation_detail_header_image4);
		activity_invitation_detail_header_image5 = (ResizableImageView) view
				.findViewById(R.id.activity_invitation_detail_header_image5);
		activity_invitation_detail_header_image6 = (ResizableImageView) view
				.findViewById(R.id.activity_invitation_detail_header_image6);
		activity_invitation_detail_header_image7 = (ResizableImageView) view
				.findViewById(R.id.activity_invitation_detail_header_image7);
		activity_invitation_detail_header_image8 = (ResizableImageView) view
				.findViewById(R.id.activity_invitation_detail_header_image8);
		activity_invitation_detail_header_image9 = (ResizableImageView) view
				.findViewById(R.id.activity_invitation_detail_header_image9);

		// When the reply has no user, the tag icon, avatar and nickname are left as the layout or
		// an earlier bind set them.
		if (!CheckUtil.isEmpty(libraryAdapterList.get(i).user)){
			if(libraryAdapterList.get(i).user.tagList != null && libraryAdapterList.get(i).user.tagList.size() != 0){
				activity_invitation_detail_taglists.setVisibility(View.VISIBLE);
				String tagUrl = null;
				try {
					// Only the first tag's icon is shown, after URL-decoding it as UTF-8; if
					// decoding throws, tagUrl stays null and is still passed to Picasso.
					tagUrl = URLDecoder.decode(libraryAdapterList.get(i).user.tagList.get(0).iconUrl,"UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				Picasso.with(ctx).load(tagUrl).placeholder(null).error(R.drawable.shape_error).into(activity_invitation_detail_taglists);
			}else {
				activity_invitation_detail_taglists.setVisibility(View.GONE);
			}
			//加载头像
			if (!CheckUtil.isEmpty(libraryAdapterList.get(i).user.avatar)) {
				// The load is posted to run later, so the bounds and null checks are repeated
				// inside, because the list may have been cleared or shortened by then.
				activity_invitation_detail_user_icon.post(new Runnable() {
					@Override
					public void run() {
						if (ctx != null
								&& libraryAdapterList != null
								&& i < libraryAdapterList.size()
								&& libraryAdapterList.get(i) != null
								&& libraryAdapterList.get(i).user != null
								&& libraryAdapterList.get(i).user.avatar != null) {
							// Requests a 600x600 scaled avatar, with the default user icon as both
							// placeholder and error image.
							PicassoManager.setImage(
									ctx,
									PicassoManager.getScaledImageUrl(
											libraryAdapterList
													.get(i).user.avatar,
											600, 600), R.drawable.circle_list_user_icon, R.drawable.circle_list_user_icon,
									activity_invitation_detail_user_icon);
						}
					}
				});
			} else {
				activity_invitation_detail_user_icon.setImageResource(R.drawable.circle_list_user_icon);
			}

			if (!CheckUtil.isEmpty(libraryAdapterList.get(i).user.nickName)) {
				activity_invitation_detail_username.setText(libraryAdapterList.get(i).user.nickName);
			} else {
				activity_invitation_detail_username.setText("");
			}
		}

		// The position is kept in the tag and read back with Integer.parseInt on its string form,
		// so the tag must stay an integer.
		activity_invitation_detail_user_icon.setTag(i);
		activity_invitation_detail_user_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null && libraryAdapterList.get(Integer.parseInt(""+v.getTag() )).user != null) {
					listener.IconClick(""+libraryAdapterList.get(Integer.parseInt(""+v.getTag() )).user.userId);
				}
			}
		});

		activity_invitation_detail_username.setTag(i);
		activity_invitation_detail_username.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null && libraryAdapterList.get(Integer.parseInt(""+v.getTag() )).user != null) {
					listener.IconClick(""+libraryAdapterList.get(Integer.parseInt(""+v.getTag() )).user.userId);
				}
			}
		});

		activity_invitation_detail_user_rank.setTag(i);
		activity_invitation_detail_user_rank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		activity_invitation_detail_user_type.setTag(i);
		activity_invitation_detail_user_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		// Converts postedAt to a relative time; an empty value clears the text.
		if (!CheckUtil.isEmpty(libraryAdapterList.get(i).postedAt)) {
			activity_invitation_detail_time.setText(TimeHelper.getRelativeTime(libraryAdapterList.get(i).postedAt));
		} else {
			activity_invitation_detail_time.setText("");
		}
		// With an empty userId the badge visibility is not touched, so it stays as the layout sets
		// it.
		if (!CheckUtil.isEmpty(userId)) {
			if (userId.equals(libraryAdapterList.get(i).authorId)) {
				activity_invitation_detail_user_type.setVisibility(View.VISIBLE);
			} else {
				activity_invitation_detail_user_type.setVisibility(View.GONE);
			}
		}

		if (!CheckUtil.isEmpty(libraryAdapterList.get(i).user)) {
			// Shows "Lv" plus the level, e.g. level 5 gives "Lv5"; with no level the text is left
			// unchanged.
			if(!CheckUtil.isEmpty(libraryAdapterList.get(i).user.level)) {
				activity_invitation_detail_user_rank.setText("Lv" + libraryAdapterList.get(i).user.level);
			}
		}

		//判断楼栋
			if (!CheckUtil.isEmpty(libraryAdapterList.get(i).floor)) {
				activity_invitation_floor.setVisibility(View.VISIBLE);
				activity_invitation_floor.setText(libraryAdapterList.get(i).floor+"楼");
			} else {
				activity_invitation_floor.setVisibility(View.GONE);
			}

		// Text is set only when content is non-empty; otherwise the view keeps whatever it already
		// holds.
		if (!CheckUtil.isEmpty(libraryAdapterList.get(i).content)) {
			activity_invitation_detail_reply_content.setEmojiText(libraryAdapterList.get(i).content);
		}


		if(!CheckUtil.isEmpty(libraryAdapterList.get(i).imageList)){
			activity_invitation_detail_image_lay.setVisibility(View.VISIBLE);
			int size = libraryAdapterList.get(i).imageList.size();
			// All nine slots are hidden first, so only the first size slots end up visible: with 4
			// images, slots 1 to 4 show and 5 to 9 stay gone. Images past the ninth are never
			// shown.
			for (ResizableImageView slot : new ResizableImageView[]{activity_invitation_detail_header_image1, activity_invitation_detail_header_image2,
					activity_invitation_detail_header_image3, activity_invitation_detail_header_image4, activity_invitation_detail_header_image5,
					activity_invitation_detail_header_image6, activity_invitation_detail_header_image7, activity_invitation_detail_header_image8,
					activity_invitation_detail_header_image9}) {
				slot.setVisibility(View.GONE);
			}
			if(size >= 1){
				setImageViewShow(libraryAdapterList.get(i).imageList.get(0).fileUrl, activity_invitation_detail_header_image1);
			}
			if(size >= 2){
				setImageViewShow(libraryAdapterList.get(i).imageList.get(1).fileUrl, activity_invitation_detail_header_image2);
			}
			if(size >= 3){
				setImageViewShow(libraryAdapterList.get(i).imageList.get(2).fileUrl, activity_invitation_detail_header_image3);
			}
			if(size >= 4){
				setImageViewShow(libraryAdapterList.get(i).imageList.get(3).fileUrl, activity_invitation_detail_header_image4);
			}
			if(size >= 5){
				setImageViewShow(libraryAdapterList.get(i).imageList.get(4).fileUrl, activity_invitation_detail_header_image5);
			}
			if(size >= 6){
				setImageViewShow(libraryAdapterList.get(i).imageList.get(5).fileUrl, activity_invitation_detail_header_image6);
			}
			if(size >= 7){
				setImageViewShow(libraryAdapterList.get(i).imageList.get(6).fileUrl, activity_invitation_detail_header_image7);
			}
			if(size >= 8){
				setImageViewShow(libraryAdapterList.get(i).imageList.get(7).fileUrl, activity_invitation_detail_header_image8);
			}
			if(size >= 9){
				setImageViewShow(libraryAdapterList.get(i).imageList.get(8).fileUrl, activity_invitation_detail_header_image9);
			}


			// Tags 0 to 8 are indexes into imageList that onClickImage parses back. Listeners are
			// set on all nine slots, but hidden slots cannot be tapped.
			activity_invitation_detail_header_image1.setTag(0);
			activity_invitation_detail_header_image1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickImage(i, ""+v.getTag());
				}
			});

			activity_invitation_detail_header_image2.setTag(1);
			activity_invitation_detail_header_image2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickImage(i, ""+v.getTag());
				}
			});
			activity_invitation_detail_header_image3.setTag(2);
			activity_invitation_detail_header_image3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickImage(i, ""+v.getTag());
				}
			});
			activity_invitation_detail_header_image4.setTag(3);
			activity_invitation_detail_header_image4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickImage(i, ""+v.getTag());
				}
			});
			activity_invitation_detail_header_image5.setTag(4);
			activity_invitation_detail_header_image5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickImage(i, ""+v.getTag());
				}
			});
			activity_invitation_detail_header_image6.setTag(5);
			activity_invitation_detail_header_image6.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickImage(i, ""+v.getTag());
				}
			});
			activity_invitation_detail_header_image7.setTag(6);
			activity_invitation_detail_header_image7.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickImage(i, ""+v.getTag());
				}
			});
			activity_invitation_detail_header_image8.setTag(7);
			activity_invitation_detail_header_image8.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickImage(i, ""+v.getTag());
				}
			});
			activity_invitation_detail_header_image9.setTag(8);
			activity_invitation_detail_header_image9.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickImage(i, ""+v.getTag());
				}
			});
		}else {
			activity_invitation_detail_image_lay.setVisibility(View.GONE);
		}



		// ChageCode is a static field of InvitationDetailActivity; any value other than 0 hides
		// the whole nested comment area for every row.
		if (InvitationDetailActivity.ChageCode == 0) {
			//评论给评论回复
			activity_invitation_detail_reply_lLay.setVisibility(View.VISIBLE);
			// Clearing first keeps comment rows from piling up when the same row view is bound
			// again.
			activity_invitation_detail_reply_lLay.removeAllViews();
			if(!CheckUtil.isEmpty(libraryAdapterList.get(i).comments)) {
				activity_invitation_detail_reply_lLay.setVisibility(View.VISIBLE);
				// Each comment gets its own inflated row with a text view built in code; at most
				// ten rows are added because the loop breaks at index 9.
				for (int j = 0; j < libraryAdapterList.get(i).comments.size(); j++) {
					View inflate = View.inflate(ctx, R.layout.activity_topic_detail_reply, null);
					TextView activity_invitation_detail_reply_time = (TextView) inflate
							.findViewById(R.id.activity_invitation_detail_reply_time);
					View activity_invitation_detail_reply_view = inflate
							.findViewById(R.id.activity_invitation_detail_reply_view);
					TextView activity_invitation_detail_more = (TextView) inflate
							.findViewById(R.id.activity_invitation_detail_more);

					//评论内容
					LinearLayout activity_notification_reply_detail_reply_com = (LinearLayout) inflate.findViewById(R.id.activity_notification_reply_detail_reply_com);
					activity_notification_reply_detail_reply_com.removeAllViews();
					// Built in code with selectable text, 2dp extra line spacing, white 12sp text
					// and its comment index as tag; setCommentList then fills in the spans.
					EmojiTextView activity_notification_reply_detail_user_comment = new EmojiTextView(ctx);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					activity_notification_reply_detail_user_comment.setTextIsSelectable(true);
					activity_notification_reply_detail_user_comment.setLineSpacing(DensityUtil.dip2px(ctx, 2), 1.0F);
					activity_notification_reply_detail_user_comment.setTextColor(Color.parseColor("#FFFFFF"));
					activity_notification_reply_detail_user_comment.setTextSize(12.0F);
					activity_notification_reply_detail_user_comment.setTag(j);
					activity_notification_reply_detail_user_comment.setLayoutParams(layoutParams);
					setCommentList(libraryAdapterList.get(i).comments.get(j),activity_notification_reply_detail_user_comment);
					activity_notification_reply_detail_reply_com.addView(activity_notification_reply_detail_user_comment);


					if (!CheckUtil.isEmpty(libraryAdapterList.get(i).comments.get(j).createdAt)) {

					}
					// Reads the position from the row container's tag, which is set only after
					// this loop; the tag is in place by the time a user can tap.
					activity_invitation_detail_more.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (listener != null) {
								listener.ItemOnClick(libraryAdapterList.get(Integer.parseInt(""+activity_invitation_detail_item_reply_lay.getTag() )));
							}
						}
					});

					//评论内容不少于10条则显示查看所有回复
					if(j == 9){
						// Reaching j == 9 already means at least ten comments, so this branch
						// always shows the link. It adds the tenth row and stops. For example, 12
						// comments give rows 0 to 9, with "view all" under the last one.
						if(libraryAdapterList.get(i).comments.size() >= 10) {
							activity_invitation_detail_more.setVisibility(View.VISIBLE);
						}else {
							activity_invitation_detail_more.setVisibility(View.GONE);
						}
						activity_invitation_detail_reply_lLay.addView(inflate);
						break;
					}else if(j < 9){
						activity_invitation_detail_more.setVisibility(View.GONE);
						// The last row's divider is removed and the others are kept INVISIBLE so
						// they still take space. With 3 comments, rows 0 and 1 keep the gap and
						// row 2 has none.
						if (j == libraryAdapterList.get(i).comments.size() - 1) {
							activity_invitation_detail_reply_view.setVisibility(View.GONE);
						} else {
							activity_invitation_detail_reply_view.setVisibility(View.INVISIBLE);
						}
						activity_invitation_detail_reply_lLay.addView(inflate);
					}
				}
			}else {
				activity_invitation_detail_reply_lLay.setVisibility(View.GONE);
			}
		}else {
			activity_invitation_detail_reply_lLay.setVisibility(View.GONE);
		}


		// This tag is read both by the row tap below and by every "view all" link added above.
		activity_invitation_detail_item_reply_lay.setTag(i);
		activity_invitation_detail_item_reply_lay
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (floorListener != null) {
							// Passes both the parsed position and the reply at that position; the
							// list is read at tap time, not at bind time.
							floorListener.onClickFloor(Integer.parseInt(""+v.getTag()), libraryAdapterList.get(Integer.parseInt(""+v.getTag() )));
						}
					}
				});

	}
	/**
	 * Makes the slot visible and loads a 900x900 scaled image, with the topic icon as placeholder
	 * and error image.
	 */
	public void setImageViewShow(String fileUrl, ResizableImageView activity_invitation_detail_header_image){
		activity_invitation_detail_header_image.setVisibility(View.VISIBLE);
		PicassoManager.setImage(ctx, PicassoManager.getScaledImageUrl(fileUrl, 900, 900),R.drawable.circle_list_topics_icon,R.drawable.circle_list_topics_icon, activity_invitation_detail_header_image);
	}
	/**
	 * j is the slot tag as a string ("0" to "8") and indexes the reply's imageList; the URL is
	 * passed to TopicImageActivity under the extra key "intent_image".
	 */
	public void onClickImage (int i, String j){
		Intent intent_image = new Intent(ctx, TopicImageActivity.class);
		intent_image.putExtra("intent_image", libraryAdapterList.get(i).imageList.get(Integer.parseInt(j)).fileUrl);
		startActivity(intent_image);
	}

	//设置回复列表
	private void setCommentList(CircleDetailEntity.Data.Replies.RepliesData.Comments commentData, EmojiTextView textView) {
		// Builds the line as author name, then the optional name of the user being answered, then
		// " :  " and the comment text. Each name is a clickable span built by createUserSpan, and
		// a null comment entity leaves the text view untouched.
		if (!CheckUtil.isEmpty(commentData)) {
			SpannableStringBuilder content = new SpannableStringBuilder();
			SpannableString author = createUserSpan(textView, commentData.authorNick, commentData.authorId, TextUtils.equals(userId, commentData.authorId));
			SpannableString taga = null;
			if (!CheckUtil.isEmpty(commentData.userAnswerTag)) {
				taga = createUserSpan(textView, commentData.userAnswerTag.authorNick, commentData.userAnswerTag.authorId, TextUtils.equals(userId, commentData.userAnswerTag.authorId));
			}
			content.append(author).append("");
			if(taga != null){
				content.append(taga);
			}
			content.append(" :  ");

			// A comment holding the literal string "null" is treated like an empty one and left
			// out.
			if (!CheckUtil.isEmpty(commentData.comment) && !"null".equals(commentData.comment)) {
				content.append(commentData.comment);
			}

			// The ClickableSpan handlers in the names fire only with LinkMovementMethod set on the
			// view.
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			textView.setEmojiText(content);
		}
	}

	/**
	 * Returns the name as one clickable span that reports userID through IconClick. When isShowTag
	 * is true, an image sized to the text's line height marks the name. An empty name gives an
	 * empty span with no click target.
	 */
	private SpannableString createUserSpan(EmojiTextView textView, String name, final String userID, boolean isShowTag) {
		if (!TextUtils.isEmpty(name)) {
			if(isShowTag) {
				// Two spaces are appended so the image can replace the last one while one real
				// space separates it from the name.
				name = name + "  ";
			}
			SpannableString sb = new SpannableString(name);
			sb.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					if (listener != null) {
						listener.IconClick(userID);
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					// Draws the name in white with no underline, overriding the default link look
					// of ClickableSpan.
					ds.setColor(Color.parseColor("#FFFFFF"));
					ds.setUnderlineText(false);//把下划线去掉并设置自己想要的颜色
				}
			}, 0, name.length(), 0);
			if(isShowTag) {
				// ascent is negative, so descent minus ascent is the full line height in pixels;
				// the tag drawable is scaled to that height.
				int descent = (int) (textView.getPaint().descent() - textView.getPaint().ascent());
				Drawable drawable = DrawableUtil.getFixedHeightDrawable(ctx, R.drawable.news_tag_video_bg_new, descent);
				ImageSpan span = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
				// Covers only the last character. For "Ann", the text becomes "Ann  " of length 5
				// and the image sits on index 4.
				sb.setSpan(span, sb.length() - 1, sb.length(), 0);
			}
			return sb;
		} else {
			// An empty name yields an empty span, so the comment line shows just the separator and
			// text.
			return new SpannableString("");
		}
	}


	/**
	 * Callbacks for the "view all replies" link (ItemOnClick, given the whole reply) and for taps
	 * on an avatar, nickname or name span (IconClick, given the user id as a string).
	 */
	public interface InvitationListener{
		/**
		 * 整个item栏被点击时事件
		 *
		 * @param repliesData
		 */
		void ItemOnClick(CircleDetailEntity.Data.Replies.RepliesData repliesData);

		/**
		 * 个人信息点击事件。
		 */
		void IconClick(String userId);
	}

	/**
	 * Stores the listener in the getViewListener field.
	 */
	public void setViewListener(final getViewListener listener) {
		this.getViewListener = listener;
	}

	/**
	 * Tap on a reply row: its position in the list and the reply.
	 */
	public interface onReplyFloorClickListener {
		void onClickFloor(int position, CircleDetailEntity.Data.Replies.RepliesData repliesData);
	}

	public interface getViewListener{
		/**
		 * 获取view
		 */
		void getView(View view);
	}

}
