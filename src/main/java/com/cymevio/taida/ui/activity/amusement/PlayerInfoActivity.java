/*
 * Shows one contestant's profile in a vote and lets the viewer vote for them or share the page
 * through WeChat. onCreate reads the contestant and three vote flags from the launching Intent,
 * registers the click listener, then calls setView. setView fills the widgets from local data at
 * once and also asks the server for the contestant's detail; the answer may later relabel the vote
 * button. onClick sends the vote, shows the share panel, builds the share link or closes the
 * screen. The flags isvoted and isjion are updated after launch and decide what later taps do.
 */
package com.cymevio.taida.ui.activity.amusement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galvino.library.util.CheckUtil;
import com.galvino.library.util.ToastUtil;
import com.google.gson.JsonObject;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.amusement.InfoVote;
import com.cymevio.taida.entity.amusement.UserVote;
import com.cymevio.taida.entity.amusement.Vote;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.activity.login.LoginActivity;
import com.cymevio.taida.ui.common.BaseActivity;
import com.cymevio.taida.util.PicassoManager;
import com.cymevio.taida.util.UserManager;
import com.cymevio.taida.wxapi.WXApiConnector;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;

import java.util.Calendar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * @description:对选手的投票界面
 */
public class PlayerInfoActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.user_lifephoto_iv)
    ImageView userLifephoto;
    @Bind(R.id.user_name_tv)
    TextView userNameTv;
    @Bind(R.id.user_ticketnum_tv)
    TextView userTicketnumTv;
    @Bind(R.id.user_num_tv)
    TextView userNumTv;
    @Bind(R.id.user_sex_tv)
    TextView userSexTv;
    @Bind(R.id.user_age_tv)
    TextView userAgeTv;
    @Bind(R.id.user_info_tv)
    TextView userInfoTv;
    @Bind(R.id.user_vote_btn)
    TextView userVoteBtn;
    @Bind(R.id.share_ll)
    LinearLayout shareLl;
    @Bind(R.id.share_weixin)
    LinearLayout shareWeixin;
    @Bind(R.id.share_findle)
    LinearLayout shareFindle;
    @Bind(R.id.user_share_btn)
    TextView userShareBtn;
    @Bind(R.id.close_ll)
    ImageView closeLl;
    @Bind(R.id.frame)
    FrameLayout frame;


    /**
     * Labels picked by userVote.getSex() used as an index: 0 unknown, 1 male, 2 female.
     */
    private String[] sex = {"未知", "男", "女"};
    private UserVote userVote;
    /**
     * isvoted, canVoted and voerVote come from the Intent extras; isjion is set only by the detail
     * response in setView.
     */
    boolean isvoted = false, canVoted = false, voerVote = false, isjion = false;
    private String acname = "";
    /**
     * Read once when the activity object is created and passed to get_contestant_detail as the
     * viewer's id.
     */
    private String userId = UserManager.getInstance().getUnionUserId();
    private UserVote signUpResulUserVote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_info);

        Intent intent = getIntent();


        // A contestant sent under "SignUpResul_UserVote" takes priority: it replaces userVote just
        // below, so both branches of setView then read the same object.
        userVote = (UserVote) intent.getSerializableExtra("UserVote");
        isvoted = intent.getBooleanExtra("isvoted", false);
        canVoted = intent.getBooleanExtra("canVoted", false);
        voerVote = intent.getBooleanExtra("voerVote", false);
        signUpResulUserVote = (UserVote) intent.getSerializableExtra("SignUpResul_UserVote");

        acname = intent.getStringExtra("acname");
        if (signUpResulUserVote != null) {
            userVote = signUpResulUserVote;
        }
        // Both calls below use the views bound in initWidget, so binding must already have run
        // inside setContentView.
        setOnClick();

        setView();

    }

    /**
     * 设置界面
     */
    private void setView() {
        //设置透明背景
        frame.setAlpha(0.8f);
        // userVote is read here before the null check further down, so this request runs with
        // whatever contestant the Intent supplied.
        Logger.e("isjion", "============" + voerVote + userVote.getUserId());
        RestClient.getInstance().getAmusermentService().get_contestant_detail(Integer.valueOf(userVote.getActivityId()), userId, userVote.getUserId(), new Callback<InfoVote>() {
            @Override
            public void success(InfoVote infoVote, Response response) {
                // Only a non-null response with error code 0 and a non-null tag changes anything.
                // The button then uses the server's join flag instead of userVote.isJoin(), with
                // an ended vote still winning.
                if (infoVote!=null&&infoVote.getErrCode()==0){
                    if (infoVote.getTag()!=null){
                        isjion = infoVote.getTag().isJoin();
                    if (voerVote) {
                        userVoteBtn.setText("已结束");
                        userVoteBtn.setAlpha(0.6f);
                    } else if (isjion) {
                        userVoteBtn.setText("已投票");
                        userVoteBtn.setAlpha(0.6f);
                    } else {
                        userVoteBtn.setText("投票");
                    }
                    }

                }


            }

            @Override
            public void failure(RetrofitError error) {
                Logger.e("error", "=======================" + error.getMessage());
            }
        });

        // This block runs before the request above can answer, so the button first shows the local
        // state and may be relabelled by the callback.
        if (userVote != null) {
            /**
             * @description:设置选手姓名
             * */
            String name = userVote.getName();
            if (name!=null&&!name.equals("null")){
                // Names over 10 characters are cut to their first 4 plus "...": an 11-character
                // name shows 4 characters and an ellipsis, while a name of 5 to 10 characters is
                // shown whole.
                if (name.length() > 10) {
                    userNameTv.setText(name.substring(0, 4) + "...");
                } else {
                    userNameTv.setText(userVote.getName());
                }
            }else {
                userNameTv.setText("");
            }

            // The string "null" is treated like a missing value, so both show a count of 0.
            if (userVote.getShowPoll()!=null&&!userVote.getShowPoll().equals("null")){
                userTicketnumTv.setText(""+userVote.getShowPoll()+"");
            }else {
                userTicketnumTv.setText("0");
            }

           if (userVote.getNumber()!=null&&!userVote.getNumber().equals("null")) {
               userNumTv.setText(userVote.getNumber() + "号");
           }

            /**
             * @description:设置用户的性别
             * */
            userSexTv.setText(sex[userVote.getSex()]);

            // Ended takes precedence over voted; only when neither applies does the button stay at
            // full opacity.
            if (voerVote) {
                userVoteBtn.setText("已结束");
                userVoteBtn.setAlpha(0.6f);
            } else if (userVote.isJoin() || isjion) {
                userVoteBtn.setText("已投票");
                userVoteBtn.setAlpha(0.6f);
            } else {
                userVoteBtn.setText("投票");
            }

            /**
             * @description:设置用户的年龄，根据生日动态计算
             * */
            if (!CheckUtil.isEmpty(userVote.getBirthday())) {
                // Only the part before the first "-" is used as the birth year, and age is the
                // current year minus it. Month and day are ignored, so until the birthday comes
                // the shown age is one year above the exact age.
                int birthday = Integer.parseInt(userVote.getBirthday().split("-")[0]);
                int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                int age = currentYear - birthday;
                userAgeTv.setText(age + "岁");
            }
            /**
             * @description:设置用户的简介
             * */
            if (!CheckUtil.isEmpty(userVote.getContent())) {
                userInfoTv.setText("" + userVote.getContent());
            }
            //获得用户的生活照
            PicassoManager.setImage(this, userVote.getLifePhoto(), R.drawable.activity__bbg, R.drawable.activity__bbg, userLifephoto);
        }
        /**
         * @description:检测是否有选手的信息前来更新
         * */
        if (signUpResulUserVote != null) {
            /**
             * @description:设置选手姓名
             * */
            if (!CheckUtil.isEmpty(signUpResulUserVote.getName())) {
                // The name set here is overwritten a few lines below by the truncated version.
                userNameTv.setText(signUpResulUserVote.getName());
            }
            /**
             * @description:设置选手投票数
             * */
            if (!CheckUtil.isEmpty(signUpResulUserVote.getShowPoll())) {
                userTicketnumTv.setText(signUpResulUserVote.getShowPoll());
            }
            /**
             * @description:设置选手姓名
             * */
            String name1 = signUpResulUserVote.getName();
            if (name1!=null&&!name1.equals("null")){
                // This branch truncates above 4 characters: a 5-character name shows its first 4
                // plus "...".
                if (name1.length() > 4) {
                    userNameTv.setText(name1.substring(0, 4) + "...");
                } else {
                    userNameTv.setText(signUpResulUserVote.getName());
                }
            }else {
                userNameTv.setText("");
            }

            /**
             * @description:设置用户的性别
             * */
            if (!CheckUtil.isEmpty(signUpResulUserVote.getSex())) {
                // Here the raw sex value is shown as text instead of going through the sex labels.
                userSexTv.setText("" + signUpResulUserVote.getSex());
            }
            /**
             * @description:设置用户的年龄，
             * */
            if (signUpResulUserVote.getBirthday() != null) {
                // The birthday string is shown as it is, replacing the computed age from the block
                // above.
                userAgeTv.setText(signUpResulUserVote.getBirthday());
            }
            /**
             * @description:设置用户的简介
             * */
            if (signUpResulUserVote.getContent() != null) {
                userInfoTv.setText(signUpResulUserVote.getContent());
            } else {
                userInfoTv.setText("--");
            }
            // Hides the vote button whenever the contestant came from the sign-up result.
            userVoteBtn.setVisibility(View.GONE);
//           设置用户的生活照
            if (signUpResulUserVote.getLifePhoto() != null) {
                // Uses a different placeholder image than the first block; this load replaces the
                // earlier one on the same ImageView.
                Picasso.with(this)
                        .load(signUpResulUserVote.getLifePhoto())
                        .error(R.drawable.wallpaper_bg_small)
                        .placeholder(R.drawable.wallpaper_bg_small)
                        .into(userLifephoto);
            } else {
                userLifephoto.setImageResource(R.drawable.wallpaper_bg_small);
            }

        }

    }

    /**
     * 控件点击事件监听
     */
    private void setOnClick() {
        userVoteBtn.setOnClickListener(this);
        userShareBtn.setOnClickListener(this);
        closeLl.setOnClickListener(this);
        shareWeixin.setOnClickListener(this);
        shareFindle.setOnClickListener(this);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // Binds the @Bind fields above; onCreate relies on them being set before setOnClick and
        // setView run.
        ButterKnife.bind(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_ll:
                finish();
                break;
            case R.id.user_vote_btn:
                if (voerVote) {
                    userVoteBtn.setText("已结束");
                    userVoteBtn.setAlpha(0.6f);
                } else {
                    if (UserManager.getInstance().isLogined()) {

                        // Either flag blocks a second request. After a successful vote isvoted
                        // becomes true, so later taps on this screen only show the already-voted
                        // message.
                        if (canVoted || isvoted) {
                            ToastUtil.toast("今日已投票");
                        } else {
                            RestClient.getInstance().getAmusermentService().userVote(userVote.getActivityId(), UserManager.getInstance().getUnionUserId(),
                                    userVote.getUserId(), new JsonObject(), new Callback<Vote>() {

                                        @Override
                                        public void success(Vote vote, Response response) {
                                            // A response with a non-zero error code changes
                                            // nothing on screen and leaves isvoted unchanged.
                                            if (vote.getErrCode() == 0) {
                                                Toast.makeText(PlayerInfoActivity.this, "投票成功", Toast.LENGTH_SHORT).show();
                                                userVoteBtn.setText("已投票");
                                                userVoteBtn.setAlpha(0.6f);
                                                // The shown count goes up by one locally, starting
                                                // from showPoll. A missing or "null" showPoll
                                                // counts as 0.
                                                String showPoll = userVote.getShowPoll();
                                                // For example, a showPoll of "12" shows 13. The text
                                                // is recomputed from userVote and not from the
                                                // label, so it is always the original count plus
                                                // one.
                                                int poll = (showPoll != null && !showPoll.equals("null")) ? Integer.parseInt(showPoll) : 0;
                                                userTicketnumTv.setText("" + (poll + 1));
                                                if (!isvoted){
                                                    isvoted=true;
                                                }
                                            }

                                        }

                                        @Override
                                        public void failure(RetrofitError error) {
                                            Logger.e("voteContestant", "=============================" + error.getMessage());
                                        }
                                    });
                        }


                    } else {
                        // The login screen is started on top of this one; isvoted and the other
                        // flags are not refreshed when the user comes back.
                        ToastUtil.toast("请先登录");
                        startActivity(new Intent(PlayerInfoActivity.this, LoginActivity.class));
                    }
                }

                break;
            case R.id.user_share_btn:
                // Swaps the share button for the panel holding the two share targets; nothing here
                // hides the panel again.
                userShareBtn.setVisibility(View.GONE);
                shareLl.setVisibility(View.VISIBLE);
                break;
            case R.id.share_weixin:
                /**
                 * @description: 调用微信分享，向好友分享投票界面
                 * */
                String shareWX = userVote.getShareLink();
                // Returning here leaves onClick early; the break below is reached only after a
                // share call.
                if (!WXApiConnector.getInstance().isWXInstalled()) {
                    ToastUtil.toast("未安装微信");
                    return;
                }
                String nhid = UserManager.getInstance().getUnionUserId();
                String userid = UserManager.getInstance().getUnionUserId();
                // The same union user id fills both nhid and userid. When it is null both become
                // empty, giving a link ending in "?nhid=&userid=".
                if(nhid==null){
                    nhid="";
                    userid="";
                }
                shareWX = shareWX + "?nhid=" + nhid + "&userid=" + userid;
                // Passes false as the first argument, while the other share target passes true;
                // the rest of the text differs only in spacing and the final "~".
                WXApiConnector.getInstance().shareArticle(false, shareWX, acname, userVote.getNumber()+"号  " + userVote.getName() + "  " + userVote.getShowPoll() + "票,请为我投票", userVote.getLifePhoto());
                break;

            case R.id.share_findle:
                /**
                 * @description: 调用微信分享，分享投票界面
                 * */
                String shareFind = userVote.getShareLink();
                if (!WXApiConnector.getInstance().isWXInstalled()) {
                    ToastUtil.toast("未安装微信");
                    return;
                }
                String nhid1 = UserManager.getInstance().getUnionUserId();
                String userid1 = UserManager.getInstance().getUnionUserId();
                // Same query handling as the first share target: one id used twice, or both empty
                // when it is null.
                if(nhid1==null){
                    nhid1="";
                    userid1="";
                }
                shareFind = shareFind + "?nhid=" + nhid1 + "&userid=" + userid1;
                WXApiConnector.getInstance().shareArticle(true, shareFind, acname, userVote.getNumber()+"号" + userVote.getName() + userVote.getShowPoll() + "票,请为我投票~", userVote.getLifePhoto());
                break;

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
