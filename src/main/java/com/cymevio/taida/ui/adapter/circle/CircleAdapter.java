/*
 * Binds each circle topic row of a list: the user's avatar, name and first tag icon, best and lock
 * badges, relative time, like and reply counts, title, emoji content, and an image area that
 * switches by list size and type between a horizontal image strip, two or one fixed image slots,
 * or a video thumbnail. Rows come from the inherited libraryAdapterList and are filled in
 * initItemView, which also stores the row position as a view tag so click listeners can look the
 * item up again and hand it to the CircleListener. The image strip is driven by the inner
 * ImgeItemAdapter, and while it is touched MainActivity.menuRight stops sliding so horizontal
 * swipes scroll images. Several fields hold views of the last bound row, and contentMaxLines
 * caches the content line limit across binds.
 */
package com.cymevio.taida.ui.adapter.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvino.library.util.CheckUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.circle.CircleHomeEntity;
import com.cymevio.taida.ui.activity.main.MainActivity;
import com.cymevio.taida.ui.common.BaseAdapter;
import com.cymevio.taida.ui.util.RoundAngleImageView;
import com.cymevio.taida.ui.util.emoji.EmojiTextView;
import com.cymevio.taida.ui.view.percentlayoutextends.PercentRelativeLayout;
import com.cymevio.taida.util.PicassoManager;
import com.cymevio.taida.util.TimeHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CircleAdapter extends BaseAdapter<CircleHomeEntity.CircleData.Topics.TopicsData> {

    private CircleListener listener;
    /**
     * circle_item_img, circle_item_parent and imglist_parent are reassigned on every initItemView
     * call, so outside that call they refer to the views of whichever row was bound last.
     */
    private RecyclerView circle_item_img;
    /**
     * Replaced by a new ImgeItemAdapter each time a row with three or more images is bound.
     */
    private ImgeItemAdapter imgeItemAdapter;
    public LinearLayout circle_item_parent;
    /**
     * Container passed to the constructor; the image strip's touch listener adds it to the right
     * menu's ignored views.
     */
    FrameLayout circle_parent;
    private FrameLayout imglist_parent;
    /**
     * Integer.MIN_VALUE marks that the content view's layout line limit has not been read yet; the
     * first bind stores it and every later bind restores it.
     */
    private int contentMaxLines = Integer.MIN_VALUE;

    /**
     * listener may be null; every click handler below checks it and then does nothing.
     */
    public CircleAdapter(Context context, CircleListener listener,FrameLayout circle_parent) {
        super(context);
        this.listener = listener;
        this.circle_parent = circle_parent;

    }

    /**
     * Empties the shared item list and notifies the adapter, so no rows remain to be shown.
     */
    public void ClearList() {
        libraryAdapterList.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getItemView() {
        // Row layout that initItemView looks up its child views in.
        return View.inflate(ctx, R.layout.fragment_circle_item, null);
    }

    public void getView() {

    }

    /**
     * Fills the row view for libraryAdapterList.get(position). Most fields have an else branch
     * that writes a fallback (empty text, "0", GONE or the default icon), so values written
     * earlier into the same view do not remain when the item lacks that field.
     */
    @Override
    public void initItemView(final int position, View convertView, ViewGroup parent) {
        super.initItemView(position, convertView, parent);

        LinearLayout fragment_circle_item_lLay = (LinearLayout) convertView.findViewById(R.id.fragment_circle_item_lLay);
        final RoundAngleImageView fragment_circle_item_user_icon = (RoundAngleImageView) convertView.findViewById(R.id.fragment_circle_item_user_icon);
        TextView fragment_circle_item_username = (TextView) convertView.findViewById(R.id.fragment_circle_item_username);
        TextView fragment_circle_item_time = (TextView) convertView.findViewById(R.id.fragment_circle_item_time);
        TextView fragment_circle_item_like = (TextView) convertView.findViewById(R.id.fragment_circle_item_like);
        TextView fragment_circle_item_reply = (TextView) convertView.findViewById(R.id.fragment_circle_item_reply);
        TextView fragment_circle_item_invitation_best = (TextView) convertView.findViewById(R.id.fragment_circle_item_invitation_best);
        final ImageView fragment_circle_item_invitation_images1 = (ImageView) convertView.findViewById(R.id.fragment_circle_item_invitation_images1);
        final ImageView fragment_circle_item_invitation_images2 = (ImageView) convertView.findViewById(R.id.fragment_circle_item_invitation_images2);
        final ImageView fragment_circle_item_invitation_images3 = (ImageView) convertView.findViewById(R.id.fragment_circle_item_invitation_images3);
        final TextView fragment_circle_item_invitation_more = (TextView) convertView.findViewById(R.id.fragment_circle_item_invitation_more);
        ImageView fragment_circle_item_user_taglist = (ImageView) convertView.findViewById(R.id.fragment_circle_item_user_taglist);
        LinearLayout circle_item_invitation_item_replay = (LinearLayout) convertView.findViewById(R.id.circle_item_invitation_item_replay);
        final TextView fragment_circle_item_invitation_title = (TextView) convertView.findViewById(R.id.fragment_circle_item_invitation_title);
        final EmojiTextView fragment_circle_item_invitation_content = (EmojiTextView) convertView.findViewById(R.id.fragment_circle_item_invitation_content);
        final LinearLayout fragment_circle_item_invitation_image = (LinearLayout) convertView.findViewById(R.id.fragment_circle_item_invitation_image);
        final PercentRelativeLayout fragment_circle_item_invitation_videolayout = (PercentRelativeLayout) convertView.findViewById(R.id.fragment_circle_item_invitation_videolayout);
        final ImageView fragment_circle_item_invitation_thumbimage = (ImageView) convertView.findViewById(R.id.fragment_circle_item_invitation_thumbimage);
        final ImageView lockInvitation_img = (ImageView) convertView.findViewById(R.id.lockInvitation_img);
        // Hidden by default; it is shown again only when the user has a tagList with at least one
        // entry.
        fragment_circle_item_user_taglist.setVisibility(View.GONE);
        circle_item_img = (RecyclerView) convertView.findViewById(R.id.circle_item_img);
        circle_item_parent = (LinearLayout) convertView.findViewById(R.id.circle_item_parent);
        imglist_parent = (FrameLayout) convertView.findViewById(R.id.imglist_parent);


        if (CheckUtil.isEmpty(libraryAdapterList) && libraryAdapterList.size() != 0)
            return;

        //用户信息
        if (!CheckUtil.isEmpty(libraryAdapterList.get(position).user)) {
            if (libraryAdapterList.get(position).user.tagList != null) {
                if (libraryAdapterList.get(position).user.tagList.size() != 0) {
                    fragment_circle_item_user_taglist.setVisibility(View.VISIBLE);
                    // Only the first tag's icon is shown; the placeholder is null and a failed
                    // load shows shape_error.
                    String url = libraryAdapterList.get(position).user.tagList.get(0).iconUrl;
                    Picasso.with(ctx).load(url).placeholder(null)
                            .error(R.drawable.shape_error).into(fragment_circle_item_user_taglist);
                }else {
                    fragment_circle_item_user_taglist.setVisibility(View.GONE);
                }
            }

            // Posting defers the avatar load until after the pending layout pass, so the measured
            // width and height passed to getScaledImageUrl are read then rather than at bind time.
            // The runnable reads libraryAdapterList at position when it runs, and any exception it
            // throws is caught and dropped.
            fragment_circle_item_user_icon.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!CheckUtil.isEmpty(libraryAdapterList.get(position).user.avatar)) {
                            String fileUrl1 = libraryAdapterList.get(position).user.avatar;
                            String imgUrl1 = PicassoManager.getScaledImageUrl(fileUrl1, fragment_circle_item_user_icon.getMeasuredWidth(),
                                    fragment_circle_item_user_icon.getMeasuredHeight());
                            PicassoManager.setImage(ctx, PicassoManager.getScaledImageUrl(fileUrl1, fragment_circle_item_user_icon.getMeasuredWidth(),
                                    fragment_circle_item_user_icon.getMeasuredHeight()), R.drawable.circle_list_user_icon, R.drawable.circle_list_user_icon, fragment_circle_item_user_icon);
                        } else {
                            fragment_circle_item_user_icon.setImageResource(R.drawable.circle_list_user_icon);
                        }
                    } catch (Exception e) {
                    }
                }
            });
            // An empty nickName writes an empty string so the name view does not keep earlier
            // text.
            if (!CheckUtil.isEmpty(libraryAdapterList.get(position).user.nickName)) {
                fragment_circle_item_username.setText(libraryAdapterList.get(position).user.nickName);
            } else {
                fragment_circle_item_username.setText("");
            }
        }else {
            // No user at all: blank name and the default avatar drawable.
            fragment_circle_item_username.setText("");
            fragment_circle_item_user_icon.setImageResource(R.drawable.circle_list_user_icon);
        }

        //加精
        if (!CheckUtil.isEmpty(libraryAdapterList.get(position).isBest)) {
            // 0 hides the best badge and any other value shows it; an empty value also hides it.
            if (libraryAdapterList.get(position).isBest == 0) {
                fragment_circle_item_invitation_best.setVisibility(View.GONE);
            } else {
                fragment_circle_item_invitation_best.setVisibility(View.VISIBLE);
            }
        } else {
            fragment_circle_item_invitation_best.setVisibility(View.GONE);
        }


        //是否上锁
        if (!CheckUtil.isEmpty(libraryAdapterList.get(position).isLock)) {
            // Same rule for the lock icon: 0 or empty hides it, any other value shows it.
            if (libraryAdapterList.get(position).isLock == 0) {
                lockInvitation_img.setVisibility(View.GONE);
            } else {
                lockInvitation_img.setVisibility(View.VISIBLE);
            }
        } else {
            lockInvitation_img.setVisibility(View.GONE);
        }

        //邀请时间
        if (!CheckUtil.isEmpty(libraryAdapterList.get(position).updatedAt)) {
            // updatedAt is shown as the text returned by TimeHelper.getRelativeTime; empty leaves
            // the view blank.
            fragment_circle_item_time.setText(TimeHelper.getRelativeTime(libraryAdapterList.get(position).updatedAt));
        } else {
            fragment_circle_item_time.setText("");
        }
        //获赞数量
        if (!CheckUtil.isEmpty(libraryAdapterList.get(position).praiseCount)) {
            // "" + value turns the number into its decimal text, for example 12 into "12"; an
            // empty count shows "0". Reply counts below follow the same rule.
            fragment_circle_item_like.setText("" + libraryAdapterList.get(position).praiseCount);
        } else {
            fragment_circle_item_like.setText("" + 0);
        }

        //回复数量
        if (!CheckUtil.isEmpty(libraryAdapterList.get(position).replyCount)) {
            fragment_circle_item_reply.setText("" + libraryAdapterList.get(position).replyCount);
        } else {
            fragment_circle_item_reply.setText("" + 0);
        }

        //邀请帖标题
        if (contentMaxLines == Integer.MIN_VALUE) contentMaxLines = fragment_circle_item_invitation_content.getMaxLines();
        // The line above reads the layout limit only on the first bind; this line writes it back
        // on every bind, undoing a 1-line cut made earlier on the same view by the title listener.
        // getMaxLines returns -1 when no line limit is set, and the >= 0 check then skips the
        // call. Example: layout limit 3, a title wrapping to 2 lines cuts content to 1, and the
        // next bind sets 3 again.
        if (contentMaxLines >= 0) fragment_circle_item_invitation_content.setMaxLines(contentMaxLines);
        if (!CheckUtil.isEmpty(libraryAdapterList.get(position).title)) {
            fragment_circle_item_invitation_title.setText(libraryAdapterList.get(position).title);


                // Runs once before the next draw, once the text is laid out and getLineCount is
                // valid, then removes itself. When the title wraps to exactly 2 lines the content
                // is cut to 1 line. Returning true lets the frame draw.
                fragment_circle_item_invitation_title.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                fragment_circle_item_invitation_title.getViewTreeObserver().removeOnPreDrawListener(this);
                                if (fragment_circle_item_invitation_title.getLineCount() == 2) {
                                    fragment_circle_item_invitation_content.setMaxLines(1);
                                }
                                return true;
                            }
                        });


        } else {
            // No title means no pre-draw listener, so content keeps the limit restored above.
            fragment_circle_item_invitation_title.setText("");
        }
        //邀请帖内容
        if (!CheckUtil.isEmpty(libraryAdapterList.get(position).content)) {
            // The text goes through setEmojiText; empty content clears it with an empty string.
            fragment_circle_item_invitation_content.setEmojiText(libraryAdapterList.get(position).content);
        } else {
            fragment_circle_item_invitation_content.setEmojiText("");
        }

        //图片列表
         if (!CheckUtil.isEmpty(libraryAdapterList.get(position).imageList)) {
            // The image container is shown first; the size of imageList then picks the strip, two
            // slots, or one slot or video.
            fragment_circle_item_invitation_image.setVisibility(View.VISIBLE);
            // Three or more images: the fixed slots are hidden and the whole list goes to a
            // horizontal RecyclerView.
            if (libraryAdapterList.get(position).imageList.size() >= 3) {
                // A touch on the strip adds circle_parent to the right menu's ignored views and,
                // on down or move, disables menu sliding, so a horizontal swipe scrolls the images
                // instead of opening the menu. ACTION_UP or ACTION_CANCEL enables sliding again
                // once the finger lifts. Returning false leaves the event to the
                // RecyclerView.
                circle_item_img.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        MainActivity.menuRight.addIgnoredView(circle_parent);
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_MOVE:
                                MainActivity.menuRight.addIgnoredView(circle_parent);
                                MainActivity.menuRight.setSlidingEnabled(false);   //禁止滑动

                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                MainActivity.menuRight.setSlidingEnabled(true);
                                break;
                        }
                        return false;
                    }
                });
                fragment_circle_item_invitation_videolayout.setVisibility(View.GONE);
                circle_item_img.setVisibility(View.VISIBLE);

                fragment_circle_item_invitation_more.setVisibility(View.GONE);
                fragment_circle_item_invitation_images1.setVisibility(View.GONE);
                fragment_circle_item_invitation_images2.setVisibility(View.GONE);
                fragment_circle_item_invitation_images3.setVisibility(View.GONE);
                // Writes the count with the suffix "张", for example 5 images give "5张", although
                // the label was hidden just above.
                fragment_circle_item_invitation_more.setText(libraryAdapterList.get(position).imageList.size() + "张");

                
                // The strip and its parent view are put on the right menu's ignored list as well,
                // alongside circle_parent from the touch listener.
                MainActivity.menuRight.addIgnoredView(circle_item_img);
                MainActivity.menuRight.addIgnoredView((View) circle_item_img.getParent());

                // A new horizontal LinearLayoutManager and a new ImgeItemAdapter over this row's
                // imageList are set on every bind, so the strip always shows the current item's
                // images.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ctx);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                imgeItemAdapter = new ImgeItemAdapter(libraryAdapterList.get(position).imageList);
                circle_item_img.setLayoutManager(linearLayoutManager);
                circle_item_img.setAdapter(imgeItemAdapter);

            } else if (libraryAdapterList.get(position).imageList.size() == 2) {
                // Two images: slots 1 and 2 are shown and slot 3 is INVISIBLE, which keeps its
                // space in the layout instead of collapsing it as GONE would.
                MainActivity.menuRight.removeIgnoredView(circle_item_parent);
                fragment_circle_item_invitation_videolayout.setVisibility(View.GONE);
                fragment_circle_item_invitation_more.setVisibility(View.GONE);
                circle_item_img.setVisibility(View.GONE);
                fragment_circle_item_invitation_images3.setVisibility(View.INVISIBLE);

                fragment_circle_item_invitation_images2.setVisibility(View.VISIBLE);

                fragment_circle_item_invitation_images1.setVisibility(View.VISIBLE);

                // Each slot loads after the pending layout pass with a URL scaled to its measured
                // size; exceptions are caught and dropped.
                fragment_circle_item_invitation_images1.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String fileUrl1 = libraryAdapterList.get(position).imageList.get(0).fileUrl;
                            String imgUrl1 = PicassoManager.getScaledImageUrl(fileUrl1, fragment_circle_item_invitation_images1.getMeasuredWidth(),
                                    fragment_circle_item_invitation_images1.getMeasuredHeight());
                            PicassoManager.setImage(ctx, imgUrl1, R.drawable.circle_list_topics_icon, R.drawable.circle_list_topics_icon, fragment_circle_item_invitation_images1);
                        } catch (Exception e) {
                        }
                    }
                });
                // Loads the second image, imageList.get(1), into slot 2.
                fragment_circle_item_invitation_images2.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String fileUrl2 = libraryAdapterList.get(position).imageList.get(1).fileUrl;
                            String imgUrl2 = PicassoManager.getScaledImageUrl(fileUrl2, fragment_circle_item_invitation_images1.getMeasuredWidth(),
                                    fragment_circle_item_invitation_images1.getMeasuredHeight());
                            PicassoManager.setImage(ctx, imgUrl2, R.drawable.circle_list_topics_icon, R.drawable.circle_list_topics_icon, fragment_circle_item_invitation_images2);
                        } catch (Exception e) {
                        }
                    }
                });
            } else if (libraryAdapterList.get(position).imageList.size() == 1) {
                //图片列表大小为1的时候，存在视频的情况
                MainActivity.menuRight.removeIgnoredView(circle_item_parent);
                // One entry: the strip is hidden, and the entry's type decides between a video
                // thumbnail and a single image.
                circle_item_img.setVisibility(View.GONE);
                // A type equal to "video" hides the image container and shows the video layout;
                // the thumbnail URL is built from thumbUrl, the thumbnail's current measured size
                // and 15, without waiting for a post.
                if (!TextUtils.isEmpty(libraryAdapterList.get(position).imageList.get(0).type) && libraryAdapterList.get(position).imageList.get(0).type.equals("video")) {
                    fragment_circle_item_invitation_image.setVisibility(View.GONE);
                    fragment_circle_item_invitation_videolayout.setVisibility(View.VISIBLE);
                    String thumbUrl;
                    thumbUrl = PicassoManager.getCompressedImageUrl(libraryAdapterList.get(position).imageList.get(0).thumbUrl, fragment_circle_item_invitation_thumbimage.getMeasuredWidth(), fragment_circle_item_invitation_thumbimage.getMeasuredHeight(), 15);
                    PicassoManager.setImage(ctx, thumbUrl, R.drawable.circle_list_topics_icon, R.drawable.circle_list_topics_icon, fragment_circle_item_invitation_thumbimage);
                } else {
                    // A single non-video image uses slot 1; slots 2 and 3 are INVISIBLE so the
                    // slot keeps the same share of space it has in multi-image rows.
                    fragment_circle_item_invitation_more.setVisibility(View.GONE);
                    fragment_circle_item_invitation_images3.setVisibility(View.INVISIBLE);
                    fragment_circle_item_invitation_images2.setVisibility(View.INVISIBLE);
                    fragment_circle_item_invitation_images1.setVisibility(View.VISIBLE);
                    fragment_circle_item_invitation_videolayout.setVisibility(View.GONE);
                    fragment_circle_item_invitation_images1.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String fileUrl1 = libraryAdapterList.get(position).imageList.get(0).fileUrl;
                                String imgUrl1 = PicassoManager.getScaledImageUrl(fileUrl1, fragment_circle_item_invitation_images1.getMeasuredWidth(),
                                        fragment_circle_item_invitation_images1.getMeasuredHeight());
                                PicassoManager.setImage(ctx, imgUrl1, R.drawable.circle_list_topics_icon, R.drawable.circle_list_topics_icon, fragment_circle_item_invitation_images1);
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }
        } else {
            // No images: both the image container and the video layout are hidden.
            fragment_circle_item_invitation_image.setVisibility(View.GONE);
            fragment_circle_item_invitation_videolayout.setVisibility(View.GONE);
        }
        // The position is stored as the tag and read back on click with Integer.parseInt(tag +
        // ""), for example tag 4 becomes "4" and then 4, which is then looked up in the current
        // list.
        fragment_circle_item_lLay.setTag(position);
        fragment_circle_item_lLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.ItemOnClick(libraryAdapterList.get(Integer.parseInt(v.getTag() + "")));
                }
            }
        });

        fragment_circle_item_user_icon.setTag(position);
        // Avatar and username clicks both go to UserIconOnclick with the same item.
        fragment_circle_item_user_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.UserIconOnclick(libraryAdapterList.get(Integer.parseInt(v.getTag() + "")));
                }
            }
        });

        fragment_circle_item_username.setTag(position);
        fragment_circle_item_username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.UserIconOnclick(libraryAdapterList.get(Integer.parseInt(v.getTag() + "")));
                }
            }
        });

        circle_item_invitation_item_replay.setTag(position);
        // The reply area sends its item to ReplayOnClick.
        circle_item_invitation_item_replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.ReplayOnClick(libraryAdapterList.get(Integer.parseInt(v.getTag() + "")));
                }
            }
        });

    }

    /**
     * Callbacks from row clicks; each receives the TopicsData found at the clicked view's tagged
     * position.
     */
    public interface CircleListener {
        void ItemOnClick(CircleHomeEntity.CircleData.Topics.TopicsData topicsData);

        void UserIconOnclick(CircleHomeEntity.CircleData.Topics.TopicsData topicsData);

        void ReplayOnClick(CircleHomeEntity.CircleData.Topics.TopicsData topicsData);
    }


    /**
     * Inner, non-static class, so it uses the outer adapter's ctx for inflating and for Picasso.
     */
    public class ImgeItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<CircleHomeEntity.CircleData.Topics.TopicsData.ImageList> data = null;

        //声明成员变量
        private LayoutInflater inflater;

        /**
         * Keeps the list as passed; getItemCount treats null as zero items.
         */
        public ImgeItemAdapter(List<CircleHomeEntity.CircleData.Topics.TopicsData.ImageList> data) {
            this.data = data;
            //初始化变量
            inflater = LayoutInflater.from(ctx);
        }


        /**
         * Inflates against parent with attachToRoot false, so the RecyclerView adds the view
         * itself and the layout parameters come from parent.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //实例化Holder
            return new MyHolder(inflater.inflate(R.layout.circle_item_imglist, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


            // Each image is decoded at 250 by 200 in RGB_565, 2 bytes per pixel, so about 100,000
            // bytes instead of 200,000 with ARGB_8888. A null fileUrl skips the load, and the cell
            // keeps whatever image it had.
            if (data != null && data.size() > 0) {
                {
                    if (data.get(position).fileUrl != null) {
                        Picasso.with(ctx).load(((data.get(position).fileUrl))).resize(250, 200).error(R.drawable.activity__bbg).config(Bitmap.Config.RGB_565)
                                .placeholder(R.drawable.activity__bbg)
                                .into(((MyHolder) holder).imageView);
                    }
                }
            }

        }

        @Override
        public int getItemCount() {
            // A null list reports 0 so the RecyclerView shows nothing.
            return data == null ? 0 : data.size();
        }

        //声明Holder

        class MyHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            /**
             * Looks up the ImageView with id img once per holder so onBindViewHolder can reuse it.
             */
            public MyHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.img);
            }
        }
    }

}
