/*
 * Shows one product comment in detail: the author's avatar and nickname, date and time, star
 * rating, text and up to five photos. onCreate reads from the launching Intent which kind of list
 * the comment came from. It stores either a CommentList.DataBean or a GoodsDetails.DataBean,
 * together with the comment's position in that bean's goods_comment list. It then calls
 * setCommentText once to fill the views bound by ButterKnife. The two branches of setCommentText
 * run the same steps on the two data types, and the views are unbound in onDestroy.
 */
package com.cymevio.taida.ui.activity.mall.comment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galvino.library.net.ImageLoading;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.mall.CommentList;
import com.cymevio.taida.entity.mall.GoodsDetails;
import com.cymevio.taida.ui.common.BaseActivity;
import com.cymevio.taida.util.PicassoManager;

/**
 *          描述：评价详情
 */
public class CommentDetailsActivity extends BaseActivity {
    @Bind(R.id.comment_icon)
    ImageView comment_icon;
    @Bind(R.id.comment_name)
    TextView comment_name;
    @Bind(R.id.comment_data)
    TextView comment_data;
    @Bind(R.id.comment_time)
    TextView comment_time;
    @Bind(R.id.comment_one_Star_LL)
    LinearLayout comment_one_Star_LL;
    @Bind(R.id.comment_half_Star_LL)
    LinearLayout comment_half_Star_LL;
    @Bind(R.id.comment_one_Star_v1)
    View comment_one_Star_v1;
    @Bind(R.id.comment_one_Star_v2)
    View comment_one_Star_v2;
    @Bind(R.id.comment_one_Star_v3)
    View comment_one_Star_v3;
    @Bind(R.id.comment_one_Star_v4)
    View comment_one_Star_v4;
    @Bind(R.id.comment_one_Star_v5)
    View comment_one_Star_v5;
    @Bind(R.id.comment_image_LL)
    LinearLayout comment_image_LL;
    @Bind(R.id.comment_image_1)
    ImageView comment_image_1;
    @Bind(R.id.comment_image_2)
    ImageView comment_image_2;
    @Bind(R.id.comment_image_3)
    ImageView comment_image_3;
    @Bind(R.id.comment_image_4)
    ImageView comment_image_4;
    @Bind(R.id.comment_image_5)
    ImageView comment_image_5;
    @Bind(R.id.comment_declaration)
    TextView comment_declaration;
    /**
     * Only one of commentList and detailsList is filled, chosen by the TYPE extra; the other stays
     * null, and setCommentText uses that to pick its branch.
     */
    private CommentList.DataBean commentList;
    private GoodsDetails.DataBean detailsList;
    /**
     * Index into goods_comment of the chosen bean. It is -1 when the POSITION extra is missing,
     * and setCommentText then skips that bean.
     */
    private int comment_position;
    private int details_position;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_details);
        // Binding must follow setContentView, because the views are looked up in the layout just
        // set; every @Bind field is null before this line.
        ButterKnife.bind(this);
        Intent intent=getIntent();
   // TYPE decides how INTENTDATA is cast: "CommentList" expects a CommentList.DataBean and
   // "DetailsList" a GoodsDetails.DataBean. Any other value leaves both beans null, and
   // setCommentText then changes no view.
   String type=intent.getStringExtra("TYPE");
   if(type.equals("CommentList")){
       commentList = new CommentList.DataBean();
       // The bean created on the line above is replaced by the deserialized extra, so commentList
       // ends up null if INTENTDATA is absent.
       commentList= (CommentList.DataBean) intent.getSerializableExtra("INTENTDATA");
       comment_position = intent.getIntExtra("POSITION", -1);
   }else if(type.equals("DetailsList")){
       detailsList = new GoodsDetails.DataBean();
       detailsList= (GoodsDetails.DataBean) intent.getSerializableExtra("INTENTDATA");
       details_position = intent.getIntExtra("POSITION", -1);
   }

        // Runs only after both ButterKnife.bind and the bean and position assignments, because it
        // reads all of them.
        setCommentText();
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        setCommonTitle("评价详情");
        // The left header button uses the back drawable with empty text and closes this screen.
        setCommonLeft(R.drawable.common_back, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outer instance is named explicitly because inside the listener, this refers
                // to the anonymous class.
                CommentDetailsActivity.this.finish();
            }
        });

    }

    @Override
    protected void initWidget() {
        // Adds nothing to the base widget setup; all views are filled in setCommentText.
        super.initWidget();

    }

    /**
     * Fills the views from the comment at the stored position. The CommentList branch is tried
     * first, and the GoodsDetails branch runs only when commentList is null or its position is -1.
     * If neither holds, no view is touched and the layout keeps its defaults. Each branch calls
     * goods_comment.get(position) afresh for every field, so the position must be a valid index
     * into that list.
     */
    public void setCommentText() {
        if(commentList!=null && comment_position!=-1){
        // The rating is read once into comment_bb and drives the star display below.
        int comment_bb = commentList.goods_comment.get(comment_position).rate;
                // The avatar goes into comment_icon through ImageLoading, with fragment_user_icon
                // passed as the drawable argument.
                ImageLoading.getInstance().downLoadImage(comment_icon, commentList.goods_comment.get(comment_position).user_image_url, R.drawable.fragment_user_icon, true);
                comment_name.setText(commentList.goods_comment.get(comment_position).user_nick_name);
                comment_declaration.setText(commentList.goods_comment.get(comment_position).content);
                // The time is split only when it is non-null and non-empty; otherwise the date and
                // time views keep their layout text. The split is on single spaces: a value "A B"
                // puts A in comment_data and B in comment_time, and any further parts are ignored.
                if(commentList.goods_comment.get(comment_position).comment_time != null && !"".equals(commentList.goods_comment.get(comment_position).comment_time)) {
                    String[] time = commentList.goods_comment.get(comment_position).comment_time.split(" ");
                    comment_data.setText(time[0]);
                    comment_time.setText(time[1]);
                }
                // Both star layouts are made visible first, and the rating then hides what is not
                // needed.
                comment_one_Star_LL.setVisibility(View.VISIBLE);
                comment_half_Star_LL.setVisibility(View.VISIBLE);
                // Star views are hidden from v5 downward: rate 1 leaves only v1, rate 2 leaves v1
                // and v2, rate 3 leaves v1 to v3 and rate 4 leaves v1 to v4. Any other rate,
                // including 5, 0 or a negative value, hides none of v1 to v5 and instead hides
                // comment_half_Star_LL.
                if (comment_bb == 1) {
                    comment_one_Star_v2.setVisibility(View.GONE);
                    comment_one_Star_v3.setVisibility(View.GONE);
                    comment_one_Star_v4.setVisibility(View.GONE);
                    comment_one_Star_v5.setVisibility(View.GONE);
                } else if (comment_bb == 2) {
                    comment_one_Star_v3.setVisibility(View.GONE);
                    comment_one_Star_v4.setVisibility(View.GONE);
                    comment_one_Star_v5.setVisibility(View.GONE);
                } else if (comment_bb == 3) {
                    comment_one_Star_v4.setVisibility(View.GONE);
                    comment_one_Star_v5.setVisibility(View.GONE);
                } else if (comment_bb == 4) {
                    comment_one_Star_v5.setVisibility(View.GONE);
                } else {
                    comment_half_Star_LL.setVisibility(View.GONE);
                }

                // A null image list leaves comment_image_LL at its layout visibility; a non-null
                // list shows the container even when it is empty.
                if (commentList.goods_comment.get(comment_position).comment_img != null) {
                    comment_image_LL.setVisibility(View.VISIBLE);
                    // The size checks are separate ifs, but at most one matches because they test
                    // distinct sizes. Each block shows the first n image views and loads image i
                    // into view i+1 through PicassoManager, passing user_default_icon in both
                    // drawable slots. For a size of 7, only the >= 5 block runs and images 0 to 4
                    // fill the five views; the rest are not shown. A size of 0 matches no block,
                    // so no image view changes.
                    if (commentList.goods_comment.get(comment_position).comment_img.size() == 1) {
                        comment_image_1.setVisibility(View.VISIBLE);
                        PicassoManager.setImage(this, commentList.goods_comment.get(comment_position).comment_img.get(0).img_url, R.drawable.user_default_icon, R.drawable.user_default_icon, comment_image_1);
                    }if (commentList.goods_comment.get(comment_position).comment_img.size() == 2) {
                        comment_image_1.setVisibility(View.VISIBLE);
                        comment_image_2.setVisibility(View.VISIBLE);
                        PicassoManager.setImage(this, commentList.goods_comment.get(comment_position).comment_img.get(0).img_url, R.drawable.user_default_icon, R.drawable.user_default_icon, comment_image_1);
                        PicassoManager.setImage(this, commentList.goods_comment.get(comment_position).comment_img.get(1).img_url, R.drawable.user_default_icon, R.drawable.user_default_icon, comment_image_2);
                    }if (commentList.goods_comment.get(comment_position).comment_img.size() == 3){
                        comment_image_1.setVisibility(View.VISIBLE);
                        comment_image_2.setVisibility(View.VISIBLE);
                        comment_image_3.setVisibility(View.VISIBLE);
                        PicassoManager.setImage(this, commentList.goods_comment.get(comment_position).comment_img.get(0).img_url, R.drawable.user_default_icon, R.drawable.user_default_icon, comment_image_1);
                        PicassoManager.setImage(this, commentList.goods_comment.get(comment_position).comment_img.get(1).img_url, R.drawable.user_default_icon, R.drawable.user_default_icon, comment_image_2);
                        PicassoManager.setImage(this, commentList.goods_comment.get(comment_position).comment_img.get(2).img_url, R.drawable.user_default_icon, R.drawable.user_default_icon, comment_image_3);
                    }if (commentList.goods_comment.get(comment_position).comment_img.size() == 4) {
                        comment_image_1.setVisibility(View.VISIBLE);
                        comment_image_2.setVisibility(View.VISIBLE);
                        comment_image_3.setVisibility(View.VISIBLE);
                        comment_image_4.setVisibility(View.VISIBLE);
                        PicassoManager.setImage(this, commentList.goods_comment.get(comment_position).comment_img.get(0).img_url, R.drawable.user_default_icon, R.drawable.user_default_icon, comment_image_1);
                        PicassoManager.setImage(this, commentList.goods_comment.get(comment_position).comment_img.get(1).img_url, R.drawable.user_default_icon, R.drawable.user_default_icon, comment_image_2);
                        PicassoManager.setImage(this, commentList.goods_comment.get(comment_position).comment_img.get(2).img_url, R.drawable.user_default_icon, R.drawable.user_default_icon, comment_image_3);
                        PicassoManager.setImage(this, commentList.goods_comment.get(comment_position).comment_img.get(3).img_url, R.drawable.user_default_icon, R.drawable.user_default_icon, comment_image_4);
                    }if (commentList.goods_comment.get(comment_position).comment_img.size()>=5) {
                        comment_image_1.setVisibility(View.VISIBLE);
                        comment_image_2.setVisibility(View.VISIBLE);
                        comment_image_3.setVisibility(View.VISIBLE);
                        comment_image_4.setVisibility(View.VISIBLE);
                        comment_image_5.setVisibility(View.VISIBLE);
                        PicassoManager.setImage(this, commentList.goods_comment.get(comment_position).comment_img.get(0).img_url, R.drawable.user_default_icon, R.drawable.user_default_icon, comment_image_1);
                        PicassoManager.setImage(this, commentList.goods_comment.get(comment_position).comment_img.get(1).img_url, R.drawable.user_default_icon, R.drawable.user_default_icon, comment_image_2);
                        PicassoManager.setImage(this, commentList.goods_comment.get(comment_position).comment_img.get(2).img_url, R.drawable.user_default_icon, R.drawable.user_default_icon, comment_image_3);
                        PicassoManager.setImage(this, commentList.goods_comment.get(comment_position).comment_img.get(3).img_url, R.drawable.user_default_icon, R.drawable.user_default_icon, comment_image_4);
                        PicassoManager.setImage(this, commentList.goods_comment.get(comment_position).comment_img.get(4).img_url, R.drawable.user_default_icon, R.drawable.user_default_icon, comment_image_5);
                    }
                }

        }else if(detailsList!=null && details_position!=-1){
             // Same steps as the CommentList branch, reading from detailsList at details_position.
             // A change to one branch's display rules has to be copied to the other to keep the
             // two entry points consistent.
             int comment_bb = detailsList.goods_comment.get(details_position).rate;
            ImageLoading.getInstance().downLoadImage(comment_icon, detailsList.goods_comment.get(details_position).user_image_url, R.drawable.fragment_user_icon, true);
            comment_name.setText(detailsList.goods_comment.get(details_position).user_nick_name);
            comment_declaration.setText(detailsList.goods_comment.get(details_position).content);
            if(detailsList.goods_comment.get(details_position).comment_time != null && !"".equals(detailsList.goods_comment.get(details_position).comment_time)) {
                String[] time = detailsList.goods_comment.get(details_position).comment_time.split(" ");
                comment_data.setText(time[0]);
                comment_time.setText(time[1]);
            }
            comment_one_Star_LL.setVisibility(View.VISIBLE);
            comment_half_Star_LL.setVisibility(View.VISIBLE);
            // Same rate mapping as above: for example, rate 3 hides v4 and v5 and leaves three
            // star views.
            if (comment_bb == 1) {
                comment_one_Star_v2.setVisibility(View.GONE);
                comment_one_Star_v3.setVisibility(View.GONE);
                comment_one_Star_v4.setVisibility(View.GONE);
                comment_one_Star_v5.setVisibility(View.GONE);
            } else if (comment_bb == 2) {
                comment_one_Star_v3.setVisibility(View.GONE);
                comment_one_Star_v4.setVisibility(View.GONE);
                comment_one_Star_v5.setVisibility(View.GONE);
            } else if (comment_bb == 3) {
                comment_one_Star_v4.setVisibility(View.GONE);
                comment_one_Star_v5.setVisibility(View.GONE);
            } else if (comment_bb == 4) {
                comment_one_Star_v5.setVisibility(View.GONE);
            } else {
                comment_half_Star_LL.setVisibility(View.GONE);
            }

            // Same null and size rules as the other branch: a list of 2 shows and fills only
            // comment_image_1 and comment_image_2.
            if (detailsList.goods_comment.get(details_position).comment_img != null) {
                comment_image_LL.setVisibility(View.VISIBLE);
                if (detailsList.goods_comment.get(details_position).comment_img.size() == 1) {
                    comment_image_1.setVisibility(View.VISIBLE);
                    PicassoManager.setImage(this, detailsList.goods_comment.get(details_position).comment_img.get(0).img_url, R.drawable.user_default_icon, R.drawable.user_default_icon, comment_image_1);
                }if (detailsList.goods_comment.get(details_position).comment_img.size() == 2) {
                    comment_image_1.setVisibility(View.VISIBLE);
                    comment_image_2.setVisibility(View.VISIBLE);
                    PicassoManager.setImage(this, detailsList.goods_comment.get(details_position).comment_img.get(0).img_url, R.drawable.user_default_icon, R.drawable.user_default_icon, comment_image_1);
                    PicassoManager.setImage(this, detailsList.goods_comment.get(details_position).comment_img.get(1).img_url, R.drawable.user_default_icon, R.drawable.user_default_icon, comment_image_2);
                }if (detailsList.goods_comment.get(details_position).comment_img.size() == 3){
                    comment_image_1.setVisibility(View.VISIBLE);
                    comment_image_2.setVisibility(View.VISIBLE);
                    comment_image_3.setVisibility(View.VISIBLE);
                    PicassoManager.setImage(this, detailsList.goods_comment.get(details_position).comment_img.get(0).img_url, R.drawable.user_default_icon, R.drawable.user_default_icon, comment_image_1);
                    PicassoManager.setImage(this, detailsList.goods_comment.get(details_position).comment_img.get(1).img_url, R.drawable.user_default_icon, R.drawable.user_default_icon, comment_image_2);
                    PicassoManager.setImage(this, detailsList.goods_comment.get(details_position).comment_img.get(2).img_url, R.drawable.user_default_icon, R.drawable.user_default_icon, comment_image_3);
                }if (detailsList.goods_comment.get(details_position).comment_img.size() == 4) {
                    comment_image_1.setVisibility(View.VISIBLE);
                    comment_image_2.setVisibility(View.VISIBLE);
                    comment_image_3.setVisibility(View.VISIBLE);
                    comment_image_4.setVisibility(View.VISIBLE);
                    PicassoManager.setImage(this, detailsList.goods_comment.get(details_position).comment_img.get(0).img_url, R.drawable.user_default_icon, R.drawable.user_default_icon, comment_image_1);
                    PicassoManager.setImage(this, detailsList.goods_comment.get(details_position).comment_img.get(1).img_url, R.drawable.user_default_icon, R.drawable.user_default_icon, comment_image_2);
                    PicassoManager.setImage(this, detailsList.goods_comment.get(details_position).comment_img.get(2).img_url, R.drawable.user_default_icon, R.drawable.user_default_icon, comment_image_3);
                    PicassoManager.setImage(this, detailsList.goods_comment.get(details_position).comment_img.get(3).img_url, R.drawable.user_default_icon, R.drawable.user_default_icon, comment_image_4);
                }if (detailsList.goods_comment.get(details_position).comment_img.size()>=5) {
                    comment_image_1.setVisibility(View.VISIBLE);
                    comment_image_2.setVisibility(View.VISIBLE);
                    comment_image_3.setVisibility(View.VISIBLE);
                    comment_image_4.setVisibility(View.VISIBLE);
                    comment_image_5.setVisibility(View.VISIBLE);
                    PicassoManager.setImage(this, detailsList.goods_comment.get(details_position).comment_img.get(0).img_url, R.drawable.user_default_icon, R.drawable.user_default_icon, comment_image_1);
                    PicassoManager.setImage(this, detailsList.goods_comment.get(details_position).comment_img.get(1).img_url, R.drawable.user_default_icon, R.drawable.user_default_icon, comment_image_2);
                    PicassoManager.setImage(this, detailsList.goods_comment.get(details_position).comment_img.get(2).img_url, R.drawable.user_default_icon, R.drawable.user_default_icon, comment_image_3);
                    PicassoManager.setImage(this, detailsList.goods_comment.get(details_position).comment_img.get(3).img_url, R.drawable.user_default_icon, R.drawable.user_default_icon, comment_image_4);
                    PicassoManager.setImage(this, detailsList.goods_comment.get(details_position).comment_img.get(4).img_url, R.drawable.user_default_icon, R.drawable.user_default_icon, comment_image_5);
                }

            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding after super.onDestroy clears every bound view field through the generated
        // binder, so this activity holds no view references once destroyed.
        ButterKnife.unbind(this);
    }




}
