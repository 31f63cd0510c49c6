/*
 * Shows another user's profile (avatar, name, gender, level with experience progress, follow, fan
 * and post counts) and lets the signed-in user follow or unfollow that user. Loading starts in
 * initWidget from the userId extra and runs as two callback chains. getLevels stores the level
 * table and then calls getData, which fills the views through setMainUI and then getUserById for
 * the vip text and the first tag icon. getAttentionList fetches the signed-in user's following
 * list and then getFansList, which sets isAttented and isFansed and the label on
 * fragment_other_attion. A successful follow or unfollow updates isAttented and runs both chains
 * again, while the list buttons check the token before they open the next screen or the login
 * screen.
 */
package com.cymevio.taida.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.galvino.library.net.ImageLoading;
import com.galvino.library.util.CheckUtil;
import com.galvino.library.util.Lg;
import com.galvino.library.util.ToastUtil;
import com.google.gson.JsonObject;
import com.cymevio.taida.R;
import com.cymevio.taida.config.ClubConfig;
import com.cymevio.taida.entity.BaseEntity;
import com.cymevio.taida.entity.user.AttentionEntity;
import com.cymevio.taida.entity.user.LevelEntity;
import com.cymevio.taida.entity.user.UserFollowEntity;
import com.cymevio.taida.entity.user.UserInfoCount;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.activity.login.LoginActivity;
import com.cymevio.taida.ui.common.BaseActivity;
import com.cymevio.taida.ui.view.WaitProgressDialog;
import com.cymevio.taida.util.UserManager;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Description: 查看他人资料
 */
public class OtherUserActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key that carries the id of the profile to show; it is read in initWidget and
     * reused when handing that id to RecentNewsActivity.
     */
    public static final String USERID = "userId";
    //图标
    @Bind(R.id.fragment_user_icon)
    ImageView fragment_user_icon;
    //性别
    @Bind(R.id.fragment_user_sex_girl)
    ImageView fragment_user_sex_girl;
    //姓名
    @Bind(R.id.fragment_user_name_text)
    TextView fragment_user_name_text;
    /**
     * Shows the signature from setMainUI, which getUserById overwrites when the user has a
     * non-empty vipinfo.
     */
    @Bind(R.id.fragment_user_introduce_text)
    TextView fragment_user_introduce_text;
    //等级
    @Bind(R.id.fragment_user_rank_text)
    TextView fragment_user_rank_text;
    //等级称号
    @Bind(R.id.fragment_user_rank_name)
    TextView fragment_user_rank_name;
    //等级进度
    @Bind(R.id.fragment_user_rank_pro)
    ProgressBar fragment_user_rank_pro;
    //关注数
    @Bind(R.id.fragment_user_attention_text)
    TextView fragment_user_attention_text;
    //粉丝数
    @Bind(R.id.fragment_user_fans_text)
    TextView fragment_user_fans_text;
    //最近动态
    @Bind(R.id.fragment_user_news_lLay)
    LinearLayout fragment_user_news_lLay;
    //其他人的关注列表
    @Bind(R.id.fragment_user_other_attention_lLay)
    LinearLayout fragment_user_other_attention_lLay;
    //其他人的粉丝列表
    @Bind(R.id.fragment_user_other_fans_lLay)
    LinearLayout fragment_user_other_fans_lLay;
    //加关注
    @Bind(R.id.fragment_user_sign_lLay)
    LinearLayout fragment_user_sign_lLay;

    @Bind(R.id.fragment_user_title_attention_lLay)
    LinearLayout fragment_user_title_attention_lLay;

    /**
     * Shows the icon of the user's first tag; getUserById hides it when the tag list is null or
     * empty.
     */
    @Bind(R.id.fragment_user_img_taglist)
    ImageView fragment_user_img_taglist;


    /**
     * Shows the post count taken from topicCount.
     */
    @Bind(R.id.fragment_user_dongtai_text)
    TextView fragment_user_dongtai_text;

    @Bind(R.id.fragment_user_attention_ll)
    LinearLayout fragment_user_attention_ll;//关注

    @Bind(R.id.fragment_user_dongtai_ll)
    LinearLayout fragment_user_dongtai_ll;//动态

    @Bind(R.id.fragment_user_fans_ll)
    LinearLayout fragment_user_fans_ll;//粉丝


    /**
     * Label that getFansList sets from the two relationship flags.
     */
    @Bind(R.id.fragment_other_attion)
    TextView fragment_other_attion;

    /**
     * Shows score/maximum next to the progress bar, for example 120/300.
     */
    @Bind(R.id.fragment_user_rank_pro_text)
    TextView fragment_user_rank_pro_text;

    @Bind(R.id.common_left_lLay)
    LinearLayout common_left_lLay;

    /**
     * Hidden in initWidget together with the title attention layout.
     */
    @Bind(R.id.fragment_user_title_sliding_lLay)
    LinearLayout fragment_user_title_sliding_lLay;


    /**
     * urlImage is set only when setMainUI receives a non-empty portrait, so a tap before the
     * profile loads passes null as image_url.
     */
    @OnClick(R.id.fragment_user_icon_lLay)
    public void iconImage() {
        Intent intent = new Intent(OtherUserActivity.this, CheckHeadActivity.class);
        intent.putExtra("image_url", urlImage);
        startActivity(intent);
    }

    /**
     * Starts as an empty entity so that setMainUI can run its emptiness checks; getLevels replaces
     * it before the first getData call.
     */
    private LevelEntity levels = new LevelEntity();//经验

    private boolean isAttent = false;
    /**
     * The signed-in user's following list, kept from getAttentionList until getFansList compares
     * it with the fans list.
     */
    private AttentionEntity attentionList = new AttentionEntity();//关注列表
    String otherUserId;//他人Id

    /**
     * isAttented means the signed-in user follows otherUserId, and isFansed means otherUserId
     * follows the signed-in user; both start false.
     */
    private boolean isAttented = false;
    private boolean isFansed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_other_user);
        // Resets the static ClubConfig.Change to "0" each time this screen is created.
        ClubConfig.Change = "0";
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        fragment_user_title_sliding_lLay.setVisibility(View.GONE);
        fragment_user_title_attention_lLay.setVisibility(View.GONE);
        common_left_lLay.setVisibility(View.VISIBLE);
        // getExtras() is used without a null check, so the Intent that starts this activity must
        // carry extras.
        otherUserId = this.getIntent().getExtras().getString(USERID);
        // With no id, no request is sent and the views keep their layout defaults.
        if (CheckUtil.isEmpty(otherUserId)) return;
        getLevels();//查出经验
        // Passes the signed-in user's id, not otherUserId, because the relationship is read from
        // that user's own following and fans lists.
        getAttentionList(UserManager.getInstance().getUnionUserId());//查出是否关注了他人
    }

    /**
     * 设置监听
     */
    @Override
    protected void setWidgetState() {
        super.setWidgetState();
        fragment_user_news_lLay.setOnClickListener(this);
        fragment_user_other_attention_lLay.setOnClickListener(this);
        fragment_user_other_fans_lLay.setOnClickListener(this);
        common_left_lLay.setOnClickListener(this);
        fragment_user_sign_lLay.setOnClickListener(this);

        // The *_ll views get the same listener as the *_lLay views, and onClick routes both kinds
        // to the same three actions.
        fragment_user_attention_ll.setOnClickListener(this);
        fragment_user_dongtai_ll.setOnClickListener(this);
        fragment_user_fans_ll.setOnClickListener(this);
    }

    private void getData(String userId) {
        // The dialog is dismissed in both callbacks, so each outcome of the request closes it.
        WaitProgressDialog.showProgressBar("正在加载...", true);
        RestClient.getInstance().postUserInfoService().postOtherInfo(userId, new JsonObject(), new Callback<UserInfoCount>() {
                    @Override
                    public void success(UserInfoCount userInfoCount, Response response) {
                        setMainUI(userInfoCount);//设置UI
                        // setMainUI has already returned when this second request is sent, so the
                        // vipinfo text from its response lands after the signature and replaces
                        // it.
                        getUserById(userId);
                        WaitProgressDialog.dismissProgressBar();

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        WaitProgressDialog.dismissProgressBar();
                        Lg.d("error==", "" + error);
                    }
                }

        );
    }

    /**
     * 设置UI
     */
    private void setMainUI(UserInfoCount info) {
        // An empty response leaves every view unchanged.
        if (CheckUtil.isEmpty(info)) return;
        if (!CheckUtil.isEmpty(info.tag.nickName)) {
            fragment_user_name_text.setText(info.tag.nickName);//名称
        }

        if (!CheckUtil.isEmpty(info.tag.sex)) { //性别
            // 0 hides the gender icon and 1 or 2 pick the boy or girl drawable; any other value
            // leaves the image from the layout.
            switch (info.tag.sex) {
                case 0:
                    fragment_user_sex_girl.setVisibility(View.GONE);
                    break;
                case 1:
                    fragment_user_sex_girl.setImageResource(R.drawable.fragment_user_sex_boy);
                    break;
                case 2:
                    fragment_user_sex_girl.setImageResource(R.drawable.fragment_user_sex_girl);
                    break;
            }

        }

        if (!CheckUtil.isEmpty(info.tag.portrait)) {
            // Stored so that iconImage can pass the full avatar URL to CheckHeadActivity.
            urlImage = info.tag.portrait;
            ImageLoading.getInstance().downLoadImage(fragment_user_icon, info.tag.portrait, R.drawable.fragment_user_icon, true);
        }

        if (!CheckUtil.isEmpty(info.tag.signature)) {
            fragment_user_introduce_text.setText(info.tag.signature);
        }

        if (!CheckUtil.isEmpty(info.tag.level)) {
            fragment_user_rank_text.setText("Lv" + info.tag.level);
        }

        if (!CheckUtil.isEmpty(info.tag.score)) {
            fragment_user_rank_pro.setProgress(info.tag.score);
            // Guards against a null or empty table returned by getLevels.
            if (!CheckUtil.isEmpty(levels)) {
                if (!CheckUtil.isEmpty(levels.tag)) {
                    // Finds the entry whose id equals the user's level and uses the experience of
                    // the entry before it as the bar maximum, or the entry's own experience at
                    // index 0. With ids 1, 2, 3 and experience 100, 300, 600, level 3 sits at
                    // index 2, so the max is 300 and the text reads score/300, while level 1 gives
                    // 100. If no id matches, the max and the text stay as they were.
                    for (int i = 0; i < levels.tag.size(); i++) {
                        if (info.tag.level == levels.tag.get(i).id) {
                            if (i == 0) {
                                fragment_user_rank_pro.setMax(levels.tag.get(i).experience);
                                fragment_user_rank_pro_text.setText(info.tag.score + "/" + levels.tag.get(i).experience);
                            } else {
                                fragment_user_rank_pro.setMax(levels.tag.get(i - 1).experience);
                                fragment_user_rank_pro_text.setText(info.tag.score + "/" + levels.tag.get(i - 1).experience);
                            }
                            break;
                        }
                    }
                }
            }
        }

        if (!CheckUtil.isEmpty(info.tag.title)) {
            fragment_user_rank_name.setText(info.tag.title);
        }

        if (!CheckUtil.isEmpty(info.tag.attentionCount)) {
            // Joining with "" makes the argument a String; a bare int passed to setText would be
            // treated as a string resource id.
            fragment_user_attention_text.setText(info.tag.attentionCount + "");//关注
        }

        if (!CheckUtil.isEmpty(info.tag.fansCount)) {
            fragment_user_fans_text.setText(info.tag.fansCount + "");//粉丝
        }

        if (!CheckUtil.isEmpty(info.tag.topicCount)) {
            fragment_user_dongtai_text.setText(info.tag.topicCount + "");//动态
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_user_news_lLay://最近动态
                other_news();//最近动态
                break;
            case R.id.fragment_user_other_attention_lLay://关注
                other_attention();//关注
                break;
            case R.id.fragment_user_other_fans_lLay://粉丝
                other_fans();//粉丝
                break;
            case R.id.common_left_lLay:
                finish();
                break;
            case R.id.fragment_user_sign_lLay:
                // A visitor who is not signed in is sent to login instead of triggering a follow
                // request.
                if (CheckUtil.isEmpty(UserManager.getInstance().getUnionUserId())) {
                    Intent intent = new Intent(OtherUserActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // The call chosen depends only on isAttented: if already followed, the follow
                    // is deleted, otherwise one is added. isFansed changes only the label text.
                    if (isAttented && isFansed) {
                        deleteUserFollows(UserManager.getInstance().getUnionUserId(), otherUserId);//取消关注
                    } else if (!isAttented && isFansed) {
                        getUserFollows(UserManager.getInstance().getUnionUserId(), otherUserId);//增加关注
                    } else if (isAttented && !isFansed) {
                        deleteUserFollows(UserManager.getInstance().getUnionUserId(), otherUserId);//取消加关注
                    } else if (!isAttented && !isFansed) {
                        getUserFollows(UserManager.getInstance().getUnionUserId(), otherUserId);//添加关注
                    }
                }
                break;

            // These three cases repeat the actions of the *_lLay views.
            case R.id.fragment_user_attention_ll:
                other_attention();//关注
                break;
            case R.id.fragment_user_dongtai_ll:
                other_news();//最近动态
                break;
            case R.id.fragment_user_fans_ll:
                other_fans();//粉丝
                break;


        }
    }

    private void getAttentionList(final String _userId) {
        // A failure or an empty result stops the chain before getFansList, so the label keeps its
        // previous text.
        RestClient.getInstance().getCircleService().getAttention(_userId, new Callback<AttentionEntity>() {
            @Override
            public void success(AttentionEntity attentionEntity, Response response) {
                if (CheckUtil.isEmpty(attentionEntity)) return;
                attentionList = attentionEntity;
                // Queries the fans of the same signed-in user, not of otherUserId.
                getFansList(_userId);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("error==", "" + error);
            }
        });
    }


    private void getFansList(String userId) {
        RestClient.getInstance().getCircleService().getFans(userId, new Callback<AttentionEntity>() {
            @Override
            public void success(AttentionEntity lists, Response response) {
                isCheckAttentionState(attentionList, lists);
                if (isAttented && isFansed) {
                    fragment_other_attion.setText("互为关注");
                } else if (!isAttented && isFansed) {
                    fragment_other_attion.setText("+关注");
                } else if (isAttented && !isFansed) {
                    fragment_other_attion.setText("已关注");
                } else if (!isAttented && !isFansed) {
                    fragment_other_attion.setText("+关注");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("error==", "" + error);
            }
        });
    }


    /**
     * 根据关注列表与粉丝列表判断与他人的关注关系
     */
    private void isCheckAttentionState(AttentionEntity attentionList, AttentionEntity fansLists) {
        // Flags are set here but never cleared, so after an unfollow the caller must reset
        // isAttented before refetching. A following row names the followed user in userId, a fans
        // row the follower in fansId.
        if (!CheckUtil.isEmpty(attentionList.data)) {
            // Linear scan that stops at the first row naming otherUserId.
            for (int i = 0; i < attentionList.data.size(); i++) {
                if (attentionList.data.get(i).userId.equals(otherUserId)) {
                    isAttented = true;
                    break;
                }
            }
        }
//查看他是否关注了我
        if (!CheckUtil.isEmpty(fansLists.data)) {
            // The same scan over the fans list, matching on fansId.
            for (int i = 0; i < fansLists.data.size(); i++) {
                if (fansLists.data.get(i).fansId.equals(otherUserId)) {
                    isFansed = true;
                    break;
                }
            }
        }
    }


    private void getUserFollows(String unionUserId, String userId) {
        if (CheckUtil.isEmpty(unionUserId)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            // Disabled to block a second request. It is re-enabled once the request returns,
            // whatever the result.
            fragment_user_sign_lLay.setEnabled(false);
            JsonObject json = new JsonObject();
            // The follower's id goes in the JSON body as fansId, while the followed user's id is
            // the first argument.
            json.addProperty("fansId", unionUserId);
            RestClient.getInstance().getUserInfoService().postUserFollows(userId, json, new Callback<UserFollowEntity>() {
                @Override
                public void success(UserFollowEntity entity, Response response) {
                    fragment_user_sign_lLay.setEnabled(true);
                    if (CheckUtil.isEmpty(entity)) return;
                    // 1 is the success code; with any other code the flags and views stay as they
                    // are.
                    if (entity.oper_code == 1) {
                        ToastUtil.toast(entity.message);
                        // Set before the refetch, so the button already acts as unfollow even if
                        // the refetch fails.
                        isAttented = true;
                        // Refetches both the relationship label and the profile, whose fan count
                        // has changed.
                        getAttentionList(UserManager.getInstance().getUnionUserId());

                        getData(otherUserId);
                        fragment_user_sign_lLay.setEnabled(true);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    fragment_user_sign_lLay.setEnabled(true);
                    Log.d("error==", "" + error);
                }
            });
        }
    }


    private void deleteUserFollows(String unionUserId, String userId) {
        if (CheckUtil.isEmpty(unionUserId)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            fragment_user_sign_lLay.setEnabled(false);
            // Unlike the follow request, both ids are passed as arguments: the signed-in user
            // first, then the user to unfollow.
            RestClient.getInstance().getUserInfoService().deleteUserFollows(unionUserId, userId, new Callback<BaseEntity>() {
                @Override
                public void success(BaseEntity entity, Response response) {
                    fragment_user_sign_lLay.setEnabled(true);
                    if (entity.oper_code == 1) {
                        // The toast text comes from entity.data, not from a message field.
                        ToastUtil.toast(entity.data.toString());
                        isAttented = false;
                        getAttentionList(UserManager.getInstance().getUnionUserId());
                        getData(otherUserId);
                        fragment_user_sign_lLay.setEnabled(true);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    fragment_user_sign_lLay.setEnabled(true);
                    Log.d("error==", "" + error);
                }
            });
        }
    }


    /**
     * 经验
     */
    private void getLevels() {
        RestClient.getInstance().getUserInfoService().getLevels(new Callback<LevelEntity>() {
            @Override
            public void success(LevelEntity levelEntity, Response response) {
                // Stored before getData so setMainUI can match the user's level against it; if
                // this request fails, initWidget's chain stops and the profile is not loaded.
                levels = levelEntity;
                getData(otherUserId);
            }

            @Override
            public void failure(RetrofitError error) {
                Lg.d("error==", "" + error);
            }
        });
    }


    /**
     * Sends the same profile request as getData; only vipinfo and tagList are read from the
     * response, each after a null check.
     */
    private void getUserById(String uid) {
        RestClient.getInstance().postUserInfoService().postOtherInfo(uid, new JsonObject(), new Callback<UserInfoCount>() {

            @Override
            public void success(UserInfoCount user, Response response) {

                if (user.tag != null && user.tag.vipinfo != null && !user.tag.vipinfo.equals("")) {
                    // Makes the introduce view visible in case it was hidden and replaces the
                    // signature set by setMainUI.
                    fragment_user_introduce_text.setVisibility(View.VISIBLE);
                    fragment_user_introduce_text.setText(user.tag.vipinfo);
                }

                if (user.tag != null && user.tag.tagList != null && user.tag.tagList.size() != 0) {
                    fragment_user_img_taglist.setVisibility(View.VISIBLE);
                    // Only the first tag's icon is loaded; placeholder(null) shows nothing while
                    // it loads and shape_error is shown if loading fails.
                    Picasso.with(OtherUserActivity.this)
                            .load(String.valueOf(user.tag.tagList.get(0).iconUrl))
                            .placeholder(null)
                            .error(R.drawable.shape_error)
                            .into(fragment_user_img_taglist);
                } else {

                    fragment_user_img_taglist.setVisibility(View.GONE);
                }


            }

            @Override
            public void failure(RetrofitError error) {
                Lg.d("error==", "" + error);
            }
        });
    }

    public void other_news() {
        HashMap<String, String> parameters = new HashMap<>();
        // checkToken is sent with an empty parameter map on an IO thread, and the result is
        // handled on the main thread; bindToLifecycle ties the subscription to this activity's
        // lifecycle.
        RestClient.getInstance().getUserService()
                .checkToken(parameters)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(errEntity -> {
                    // errCode 0 means the token is accepted; any other code shows a re-login toast
                    // and opens LoginActivity.
                    if (errEntity.errCode == 0) {
                        Intent intent = new Intent(OtherUserActivity.this, RecentNewsActivity.class);
                        intent.putExtra(USERID, otherUserId);
                        startActivity(intent);
                    } else {
                        ToastUtil.toast("请重新登录");
                        Intent intent = new Intent(OtherUserActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }, e -> {
                    // An error only logs the stack trace and shows a 网络错误 toast; no screen opens.
                    Logger.d(Log.getStackTraceString(e));
                    Toast.makeText(OtherUserActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                });


    }

    public void other_attention() {
        HashMap<String, String> parameters = new HashMap<>();
        // The same token check as other_news; on success it opens OtherAttentionActivity with
        // intent_type 他的关注 and the viewed user's id as intent_entity.
        RestClient.getInstance().getUserService()
                .checkToken(parameters)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(errEntity -> {
                    if (errEntity.errCode == 0) {
                        Intent intent_location = new Intent(OtherUserActivity.this, OtherAttentionActivity.class);
                        intent_location.putExtra("intent_type", "他的关注");
                        intent_location.putExtra("intent_entity", otherUserId);
                        startActivity(intent_location);

                    } else {
                        ToastUtil.toast("请重新登录");
                        Intent intent = new Intent(OtherUserActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }, e -> {
                    Logger.d(Log.getStackTraceString(e));
                    Toast.makeText(OtherUserActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                });


    }


    public void other_fans() {
        HashMap<String, String> parameters = new HashMap<>();
        // The same as other_attention but with intent_type 他的粉丝, so one activity serves both lists
        // and tells them apart by that extra.
        RestClient.getInstance().getUserService()
                .checkToken(parameters)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(errEntity -> {
                    if (errEntity.errCode == 0) {
                        Intent intent_location = new Intent(OtherUserActivity.this, OtherAttentionActivity.class);
                        intent_location.putExtra("intent_entity", otherUserId);
                        intent_location.putExtra("intent_type", "他的粉丝");
                        startActivity(intent_location);

                    } else {
                        ToastUtil.toast("请重新登录");
                        Intent intent = new Intent(OtherUserActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }, e -> {
                    Logger.d(Log.getStackTraceString(e));
                    Toast.makeText(OtherUserActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                });


    }

    /**
     * Avatar URL from the last profile load; null until a non-empty portrait arrives.
     */
    public String urlImage;

}
