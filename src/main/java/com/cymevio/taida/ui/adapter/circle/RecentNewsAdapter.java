/*
 * Fills each row of a circle topic list from the list held by BaseAdapter. A row shows the
 * author's avatar and first tag icon, name and posting time, praise and reply counts, title and
 * emoji content, a best and a lock marker, and an image, multi-image or video preview.
 * initItemView reads the entry at the given position for each field and sets a text or visibility
 * in both branches. Taps on the row, avatar and name go to CircleListener, using the position
 * stored as the view tag. ImgeItemAdapter feeds the horizontal strip for posts with three or more
 * images, and most size-dependent image URLs are built in posted Runnables.
 */
package com.cymevio.taida.ui.adapter.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvino.library.util.CheckUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.circle.CircleHomeLoadEntity;
import com.cymevio.taida.ui.common.BaseAdapter;
import com.cymevio.taida.ui.util.emoji.EmojiTextView;
import com.cymevio.taida.ui.view.percentlayoutextends.PercentRelativeLayout;
import com.cymevio.taida.util.PicassoManager;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RecentNewsAdapter extends BaseAdapter<CircleHomeLoadEntity.Data.TopicsData> {
    /**
     * Callback for row and author taps; it may be null, and every click handler checks it before
     * calling.
     */
    private CircleListener listener;
    /**
     * Replaced on each bind that has three or more images, so it only holds the strip adapter
     * built most recently.
     */
    private ImgeItemAdapter imgeItemAdapter;
    /**
     * Reassigned in every initItemView from the row being bound, so it points at the last bound
     * row's strip.
     */
    private RecyclerView circle_item_img;
    public RecentNewsAdapter(Context context, CircleListener listener) {
        super(context);
        this.listener = listener;
    }
    /**
     * Empties the shared entry list and refreshes, so the list shows no rows until new entries are
     * added.
     */
    public void Clear(){
        libraryAdapterList.clear();
        notifyDataSetChanged();
    }
    @Override
    public View getItemView() {
        // Inflates one row without a parent; initItemView later finds its child views by id and
        // fills them.
        return View.inflate(ctx, R.layout.fragment_circle_item, null);
    }
    @Override
    public void initItemView(final int position, View itemView, ViewGroup parent) {
        super.initItemView(position, itemView, parent);
        final LinearLayout itemLayout = (LinearLayout) itemView.findViewById(R.id.fragment_circle_item_lLay);
        final ImageView fragment_circle_item_user_icon = (ImageView) itemView.findViewById(R.id.fragment_circle_item_user_icon);
        final TextView username = (TextView) itemView.findViewById(R.id.fragment_circle_item_username);
        final TextView time = (TextView) itemView.findViewById(R.id.fragment_circle_item_time);
        final TextView like = (TextView) itemView.findViewById(R.id.fragment_circle_item_like);
        final TextView reply = (TextView) itemView.findViewById(R.id.fragment_circle_item_reply);
        // Stored in the field rather than a local, so later code in this call and the field share
        // the same strip view.
        circle_item_img = (RecyclerView) itemView.findViewById(R.id.circle_item_img);
        final TextView invitationBest = (TextView) itemView.findViewById(R.id.fragment_circle_item_invitation_best);
        final ImageView invitationImage1 = (ImageView) itemView.findViewById(R.id.fragment_circle_item_invitation_images1);
        final ImageView invitationImage2 = (ImageView) itemView.findViewById(R.id.fragment_circle_item_invitation_images2);
        final ImageView invitationImage3 = (ImageView) itemView.findViewById(R.id.fragment_circle_item_invitation_images3);
        final TextView invitationMore = (TextView) itemView.findViewById(R.id.fragment_circle_item_invitation_more);
        final ImageView userTag = (ImageView) itemView.findViewById(R.id.fragment_circle_item_user_taglist);
        final TextView fragment_circle_item_invitation_title = (TextView) itemView.findViewById(R.id.fragment_circle_item_invitation_title);
        final EmojiTextView fragment_circle_item_invitation_content = (EmojiTextView) itemView.findViewById(R.id.fragment_circle_item_invitation_content);
        final LinearLayout invitationImageLayout = (LinearLayout) itemView.findViewById(R.id.fragment_circle_item_invitation_image);
        //视频
        final PercentRelativeLayout videoLayout = (PercentRelativeLayout) itemView.findViewById(R.id.fragment_circle_item_invitation_videolayout);
        final ImageView invitationThumb = (ImageView) itemView.findViewById(R.id.fragment_circle_item_invitation_thumbimage);
        final ImageView lockImage = (ImageView) itemView.findViewById(R.id.lockInvitation_img);


        // With a user present, only the first tag's icon is shown; concatenating "" turns a null
        // iconUrl into the text "null" instead of a null reference.
        if (!CheckUtil.isEmpty(libraryAdapterList.get(position).user)) {
            if (libraryAdapterList.get(position).user.tagList != null && libraryAdapterList.get(position).user.tagList.size() != 0) {
                userTag.setVisibility(View.VISIBLE);
                Picasso.with(ctx)
                        .load(libraryAdapterList.get(position).user.tagList.get(0).iconUrl + "")
                        .placeholder(null)
                        .error(R.drawable.shape_error)
                        .into(userTag);
            } else {
                userTag.setVisibility(View.GONE);
            }
            final String avatar = libraryAdapterList.get(position).user.avatar;
            // Posted to the view's queue so getMeasuredWidth and getMeasuredHeight are read after
            // the current pass, letting PicassoManager request an avatar scaled to the view; an
            // empty avatar falls back to the default icon.
            fragment_circle_item_user_icon.post(new Runnable() {
                @Override
                public void run() {
                    if (!CheckUtil.isEmpty(avatar)){
                        String s= PicassoManager.getScaledImageUrl(avatar,fragment_circle_item_user_icon.getMeasuredWidth(),fragment_circle_item_user_icon.getMeasuredHeight());
                        PicassoManager.setImage(ctx, PicassoManager.getScaledImageUrl(avatar,fragment_circle_item_user_icon.getMeasuredWidth(),fragment_circle_item_user_icon.getMeasuredHeight()), R.drawable.circle_list_user_icon, R.drawable.circle_list_user_icon, fragment_circle_item_user_icon);
                    }else {
                        fragment_circle_item_user_icon.setImageResource(R.drawable.circle_list_user_icon);
                    }
                }
            });
            if (!CheckUtil.isEmpty(libraryAdapterList.get(position).user.nickName)) {
                username.setText(libraryAdapterList.get(position).user.nickName);
            } else {
                username.setText("");
            }
        } else {
            // Without a user the name is blanked and the default avatar icon is shown directly,
            // with no posted load.
            username.setText("");
            fragment_circle_item_user_icon.setImageResource(R.drawable.circle_list_user_icon);
        }

        // Any nonzero isBest shows the marker; zero or a missing value hides it.
        if (!CheckUtil.isEmpty(libraryAdapterList.get(position).isBest)) {
            if (libraryAdapterList.get(position).isBest == 0) {
                invitationBest.setVisibility(View.GONE);
            } else {
                invitationBest.setVisibility(View.VISIBLE);
            }
        } else {
            invitationBest.setVisibility(View.GONE);
        }

        // Same rule as isBest: a nonzero isLock shows the lock image, zero or missing hides it.
        if (!CheckUtil.isEmpty(libraryAdapterList.get(position).isLock)){
            if (libraryAdapterList.get(position).isLock==0){
                lockImage.setVisibility(View.GONE);
            }else {
                lockImage.setVisibility(View.VISIBLE);
            }
        }else {
            lockImage.setVisibility(View.GONE);
        }

        // postedAt is split on spaces, and when its first part equals today's date in yyyy-MM-dd
        // form, only the second part is shown; for example today's date followed by " 14:30" shows
        // "14:30", while any other day, or a value with no space, shows the full string.
        if (!CheckUtil.isEmpty(libraryAdapterList.get(position).postedAt)) {
            String [] ss= libraryAdapterList.get(position).postedAt.split(" ");
            if (!CheckUtil.isEmpty(ss)&& !CheckUtil.isEmpty(ss[0])){
                // Formats the current time with the device's default time zone and locale, so
                // "today" follows the phone's clock.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String s=sdf.format(new Date(System.currentTimeMillis()));
                if (ss[0].equals(s) && ss.length > 1){
                    time.setText(ss[1]);
                }else {
                    time.setText(libraryAdapterList.get(position).postedAt);
                }
            }else {
                time.setText(libraryAdapterList.get(position).postedAt);
            }
        } else {
            time.setText("");
        }

        // Counts are shown as their decimal text, and a missing count shows "0" instead of an
        // empty label.
        if (!CheckUtil.isEmpty(libraryAdapterList.get(position).praiseCount)) {
            like.setText(libraryAdapterList.get(position).praiseCount + "");
        } else {
            like.setText("0");
        }

        if (!CheckUtil.isEmpty(libraryAdapterList.get(position).replyCount)) {
            reply.setText(libraryAdapterList.get(position).replyCount + "");
        } else {
            reply.setText("0");
        }

        // Back to the layout's three lines; a two-line title cuts the content to one below.
        fragment_circle_item_invitation_content.setMaxLines(3);
        if (!CheckUtil.isEmpty(libraryAdapterList.get(position).title)) {
            fragment_circle_item_invitation_title.setText(libraryAdapterList.get(position).title);
            //标题占两行时内容只显示一行
            fragment_circle_item_invitation_title.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing the listener first makes it run once per bind; otherwise it would
                    // fire before every later draw of the title.
                    fragment_circle_item_invitation_title.getViewTreeObserver().removeOnPreDrawListener(this);
                    // Only a title of exactly two lines cuts the content to one line; a one-line
                    // title keeps the three lines set above.
                    if (fragment_circle_item_invitation_title.getLineCount()==2){
                        fragment_circle_item_invitation_content.setMaxLines(1);
                    }
                    // Returning true lets the current draw go ahead after the check.
                    return true;
                }
            });
        } else {
            fragment_circle_item_invitation_title.setText("");
        }

        // Content goes through setEmojiText in both branches, so an empty content still clears any
        // previous text.
        if (!CheckUtil.isEmpty(libraryAdapterList.get(position).content)) {
            fragment_circle_item_invitation_content.setEmojiText(libraryAdapterList.get(position).content);
        } else {
            fragment_circle_item_invitation_content.setEmojiText("");
        }


        // Captured as final so the posted Runnables below can index it after initItemView returns.
        final List<CircleHomeLoadEntity.Data.TopicsData.ImageList> images = libraryAdapterList.get(position).imageList;
        if (!CheckUtil.isEmpty(libraryAdapterList.get(position).imageList)) {
            invitationImageLayout.setVisibility(View.VISIBLE);
            // Three or more images use the horizontal strip, and a new ImgeItemAdapter is built
            // over the whole list on each bind. Five images give the label "5张". The three fixed
            // image views show the first three images.
            if (libraryAdapterList.get(position).imageList.size() >= 3) {
                circle_item_img.setVisibility(View.VISIBLE);
                videoLayout.setVisibility(View.GONE);
                invitationMore.setVisibility(View.VISIBLE);
                invitationImage1.setVisibility(View.VISIBLE);
                invitationImage2.setVisibility(View.VISIBLE);
                invitationImage3.setVisibility(View.VISIBLE);
                invitationMore.setText(libraryAdapterList.get(position).imageList.size() + "张");
                LinearLayoutManager manager = new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false);
                imgeItemAdapter = new ImgeItemAdapter(libraryAdapterList.get(position).imageList);
                circle_item_img.setLayoutManager(manager);
                circle_item_img.setAdapter(imgeItemAdapter);
                // Each fixed view's load is posted; all three URLs are scaled using
                // invitationImage1's measured width and height.
                invitationImage1.post(new Runnable() {
                    @Override
                    public void run() {
                        PicassoManager.setImage(ctx, PicassoManager.getScaledImageUrl(images.get(0).fileUrl, invitationImage1.getMeasuredWidth(), invitationImage1.getMeasuredHeight()), R.drawable.circle_list_topics_icon, R.drawable.circle_list_topics_icon, invitationImage1);
                    }
                });
                invitationImage2.post(new Runnable() {
                    @Override
                    public void run() {
                        PicassoManager.setImage(ctx, PicassoManager.getScaledImageUrl(images.get(1).fileUrl, invitationImage1.getMeasuredWidth(), invitationImage1.getMeasuredHeight()), R.drawable.circle_list_topics_icon, R.drawable.circle_list_topics_icon, invitationImage2);
                    }
                });
                invitationImage3.post(new Runnable() {
                    @Override
                    public void run() {
                        PicassoManager.setImage(ctx, PicassoManager.getScaledImageUrl(images.get(2).fileUrl, invitationImage1.getMeasuredWidth(), invitationImage1.getMeasuredHeight()), R.drawable.circle_list_topics_icon, R.drawable.circle_list_topics_icon, invitationImage3);
                    }
                });
            } else if (libraryAdapterList.get(position).imageList.size() == 2) {
                circle_item_img.setVisibility(View.GONE);
                videoLayout.setVisibility(View.GONE);
                invitationMore.setVisibility(View.GONE);
                invitationImage3.setVisibility(View.GONE);
                invitationImage2.setVisibility(View.VISIBLE);
                invitationImage1.setVisibility(View.VISIBLE);
                invitationImage1.post(new Runnable() {
                    @Override
                    public void run() {
                        PicassoManager.setImage(ctx, PicassoManager.getScaledImageUrl(images.get(0).fileUrl, invitationImage1.getMeasuredWidth(), invitationImage1.getMeasuredHeight()), R.drawable.circle_list_topics_icon, R.drawable.circle_list_topics_icon, invitationImage1);
                    }
                });
                invitationImage2.post(new Runnable() {
                    @Override
                    public void run() {
                        PicassoManager.setImage(ctx, PicassoManager.getScaledImageUrl(images.get(1).fileUrl, invitationImage1.getMeasuredWidth(), invitationImage1.getMeasuredHeight()), R.drawable.circle_list_topics_icon, R.drawable.circle_list_topics_icon, invitationImage2);
                    }
                });
            } else if (libraryAdapterList.get(position).imageList.size() == 1) {
                circle_item_img.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(libraryAdapterList.get(position).imageList.get(0).type)&&libraryAdapterList.get(position).imageList.get(0).type.equals("video")){
                    // For a video the whole image row is hidden and videoLayout takes its place.
                    invitationImageLayout.setVisibility(View.GONE);
                    videoLayout.setVisibility(View.VISIBLE);
                    // The thumbnail URL comes from getCompressedImageUrl with the thumb's current
                    // measured size, read right away instead of in a posted Runnable, and 15
                    // passed through unchanged.
                    PicassoManager.setImage(ctx, PicassoManager.getCompressedImageUrl(libraryAdapterList.get(position).imageList.get(0).thumbUrl, invitationThumb.getMeasuredWidth(), invitationThumb.getMeasuredHeight(),15), R.drawable.circle_list_topics_icon, R.drawable.circle_list_topics_icon, invitationThumb);
                }else if ("image".equals(libraryAdapterList.get(position).imageList.get(0).type)){
                    videoLayout.setVisibility(View.GONE);
                    invitationMore.setVisibility(View.GONE);
                    invitationImage3.setVisibility(View.GONE);
                    invitationImage2.setVisibility(View.GONE);
                    // Only the first fixed view stays visible for a single image, so images 2 and
                    // 3 and the count label are hidden.
                    invitationImage1.setVisibility(View.VISIBLE);
                    invitationImage1.post(new Runnable() {
                        @Override
                        public void run() {
                            PicassoManager.setImage(ctx, PicassoManager.getScaledImageUrl(images.get(0).fileUrl, invitationImage1.getMeasuredWidth(), invitationImage1.getMeasuredHeight()), R.drawable.circle_list_topics_icon, R.drawable.circle_list_topics_icon, invitationImage1);
                        }
                    });
                }

            }

        } else {
            // No images at all hides both the image row and the video layout.
            invitationImageLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
        }
        // The position is kept as a tag and read back at tap time through its string form, so the
        // tap gets whatever entry is at that index in the list when clicked.
        itemLayout.setTag(position);
        // A row tap passes the whole topic entry to ItemOnClick.
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.ItemOnClick(libraryAdapterList.get(Integer.parseInt(v.getTag() + "")));
                }
            }
        });
        // The avatar and the username below both report to UserIconOnclick with the same tagged
        // position.
        fragment_circle_item_user_icon.setTag(position);
        fragment_circle_item_user_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.UserIconOnclick(libraryAdapterList.get(Integer.parseInt(v.getTag() + "")));
                }
            }
        });
        // Tapping the name behaves the same as tapping the avatar.
        username.setTag(position);
        username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.UserIconOnclick(libraryAdapterList.get(Integer.parseInt(v.getTag() + "")));
                }
            }
        });
    }


    /**
     * Backs the horizontal strip with one cell per image; being an inner class, it uses the outer
     * adapter's ctx for inflating and for Picasso.
     */
    public class ImgeItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;
        List<CircleHomeLoadEntity.Data.TopicsData.ImageList> data;

        /**
         * Takes a raw List and stores it in the typed field without checking its element type; the
         * list is shared with the entry, not copied.
         */
        public ImgeItemAdapter(List data) {
            this.data = data;
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates each cell against the strip as parent but does not attach it, leaving that
            // to the RecyclerView.
            return new MyHolder(inflater.inflate(R.layout.circle_item_imglist, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // position is always below data.size() since getItemCount reports that size, so this
            // guard only matters for a null or empty list.
            if (data != null && data.size() > 0) {
                // Loads the full fileUrl with no resizing, decoded as RGB_565, which uses two
                // bytes per pixel and drops alpha.
                Picasso.with(ctx)
                        .load(data.get(position).fileUrl)
                        .error(R.drawable.circle_list_topics_icon)
                        .config(Bitmap.Config.RGB_565)
                        .into(((MyHolder) holder).imageView);
            }
        }

        @Override
        public int getItemCount() {
            // A null list yields zero cells instead of failing.
            return data == null ? 0 : data.size();
        }

        /**
         * Holds the single image view of a strip cell, looked up once when the holder is created.
         */
        class MyHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            public MyHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.img);
            }
        }
    }


    /**
     * Receives taps from the rows; both methods get the topic entry for the tapped row.
     */
    public interface CircleListener {
        void UserIconOnclick(CircleHomeLoadEntity.Data.TopicsData data);

        void ItemOnClick(CircleHomeLoadEntity.Data.TopicsData data);
    }
}
