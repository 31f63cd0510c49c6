/*
 * Shows the signed-in user's profile screen: avatar, sex icon, nickname, signature or VIP line,
 * level bar, follow, fan and topic counts, sign-in state, and red dots for unread points and
 * notices. Loading is a chain of network calls started by onResume while visible or by
 * onHiddenChanged when shown again. getLevels stores the level table, fetches the profile, then
 * calls getSignins and getData, whose counts feed setMainUI before getUserById adds the VIP line
 * and tag icon. setMainUI caches the avatar URL and counts in fields that later clicks pass to
 * other screens. Most clicks call checkToken first and act only when errCode is 0, otherwise
 * opening LoginActivity; EventBus delivers IntagralEvent to onEvent between initData and
 * onDestroyView.
 */
package com.cymevio.taida.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvino.library.net.ImageLoading;
import com.galvino.library.util.CheckUtil;
import com.galvino.library.util.Lg;
import com.galvino.library.util.PreferencesUtil;
import com.galvino.library.util.ToastUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cymevio.taida.R;
import com.cymevio.taida.config.ClubConfig;
import com.cymevio.taida.entity.BaseEntity;
import com.cymevio.taida.entity.circle.UnreadNotice;
import com.cymevio.taida.entity.data.PlayHistory;
import com.cymevio.taida.entity.data.PlayerResume;
import com.cymevio.taida.entity.user.IntegralNotices;
import com.cymevio.taida.entity.user.LevelEntity;
import com.cymevio.taida.entity.user.UserInfoCount;
import com.cymevio.taida.entity.user.UserInfoPhone;
import com.cymevio.taida.eventbus.IntagralEvent;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.activity.circle.NotificationActivity;
import com.cymevio.taida.ui.activity.club.PlayerInfoActivity;
import com.cymevio.taida.ui.activity.login.LoginActivity;
import com.cymevio.taida.ui.activity.main.MainActivity;
import com.cymevio.taida.ui.activity.mall.order.MyOrderActivity;
import com.cymevio.taida.ui.common.BaseFragment;
import com.cymevio.taida.util.PicassoManager;
import com.cymevio.taida.util.UserManager;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 我的 主页面（登录后）
 */
public class UserFragment extends BaseFragment implements View.OnClickListener {
    private TextView fragment_user_introduce_text;
    private ImageView fragment_user_icon;
    /**
     * Red dot driven only by getIntergalNotices and by the no-user branches of onResume and
     * onHiddenChanged.
     */
    private ImageView common_right_image_red;
    private ImageView fragment_user_sex_girl;
    /**
     * Red dot driven only by getUserNotices and by the no-user branches of onResume and
     * onHiddenChanged.
     */
    private ImageView system_red;
    private TextView fragment_user_name_text;
    /**
     * Shows the first tag icon loaded in getUserById, or is set GONE there.
     */
    private ImageView fragment_user_name_taglist;
    private TextView fragment_user_rank_text;
    private TextView fragment_user_rank_name;
    private ProgressBar fragment_user_rank_pro;
    private TextView fragment_user_rank_pro_text;
    private TextView fragment_user_fans_text;
    private TextView fragment_tv_tween;
    private TextView fragment_tv_attention;
    private TextView fragment_tv_fans;
    private LinearLayout fragment_user_title_sliding_lLay;
    private LinearLayout fragment_user_modification_lLay;
    private LinearLayout fragment_user_mine_circle_lLay;
    private LinearLayout fragment_user_attention_lLay;
    private LinearLayout fragment_user_sign_lLay;
    private LinearLayout fragment_user_membercard_lLay;
    private LinearLayout fragment_user_amusement_lLay;

    private LinearLayout fragment_mytween;
    private LinearLayout fragment_myattention;
    private LinearLayout fragment_myfans;
    private LinearLayout user_order;

    private TextView fragment_user_attention_text;
    private TextView fragment_user_sign_text;
    private TextView fragment_user_sign_text_no;
    private ImageView fragment_user__big_icon;
    private LinearLayout user_notice;

    /**
     * newInstance fills this once.
     */
    public static UserFragment instance;
    /**
     * Level table written by getLevels; it starts as an empty entity so setMainUI has an object to
     * read before the first response arrives.
     */
    private LevelEntity levels = new LevelEntity();
    /**
     * Written and read only by getPlayList; the other request methods take the id as a parameter
     * instead.
     */
    private String userId = "";


    /**
     * The first call creates the fragment and later calls return that same object, so cached
     * fields such as levels and the counts carry over between uses.
     */
    public static UserFragment newInstance() {
        if (instance == null) {
            instance = new UserFragment();
        }
        return instance;
    }

    @Override
    public View onLibraryCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the view is not attached here and the root's layout
        // parameters are not resolved against the container.
        return inflater.inflate(R.layout.fragment_user, null);
    }

    /**
     * Binds every view field from the inflated layout, then wires the click listeners.
     */
    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);
        fragment_user_title_sliding_lLay = (LinearLayout) parentView
                .findViewById(R.id.fragment_user_title_sliding_lLay);
        fragment_user__big_icon = (ImageView) parentView.findViewById(R.id.fragment_user__big_icon);
        fragment_user_icon = (ImageView) parentView.findViewById(R.id.fragment_user_icon);
        fragment_user_sex_girl = (ImageView) parentView.findViewById(R.id.fragment_user_sex_girl);
        fragment_user_name_text = (TextView) parentView.findViewById(R.id.fragment_user_name_text);
        fragment_user_introduce_text = (TextView) parentView.findViewById(R.id.fragment_user_introduce_text);
        fragment_user_sign_lLay = (LinearLayout) parentView.findViewById(R.id.fragment_user_sign_lLay);
        fragment_user_rank_text = (TextView) parentView.findViewById(R.id.fragment_user_rank_text);
        fragment_user_rank_name = (TextView) parentView.findViewById(R.id.fragment_user_rank_name);
        fragment_user_rank_pro = (ProgressBar) parentView.findViewById(R.id.fragment_user_rank_pro);
        fragment_user_rank_pro_text = (TextView) parentView.findViewById(R.id.fragment_user_rank_pro_text);
        fragment_user_attention_text = (TextView) parentView.findViewById(R.id.fragment_user_attention_text);
        fragment_user_fans_text = (TextView) parentView.findViewById(R.id.fragment_user_fans_text);
        fragment_user_modification_lLay = (LinearLayout) parentView
                .findViewById(R.id.fragment_user_modification_lLay);
        fragment_user_mine_circle_lLay = (LinearLayout) parentView
                .findViewById(R.id.fragment_user_mine_circle_lLay);
        fragment_user_attention_lLay = (LinearLayout) parentView.findViewById(R.id.fragment_user_attention_lLay);
        fragment_user_membercard_lLay = (LinearLayout) parentView.findViewById(R.id.fragment_user_membercard_lLay);
        fragment_user_sign_text = (TextView) parentView.findViewById(R.id.fragment_user_sign_text);
        fragment_user_sign_text_no = (TextView) parentView.findViewById(R.id.fragment_user_sign_text_no);
        fragment_user_name_taglist = (ImageView) parentView.findViewById(R.id.fragment_user_name_taglist);

        user_order = (LinearLayout) parentView.findViewById(R.id.user_order);
        fragment_user_amusement_lLay = (LinearLayout) parentView.findViewById(R.id.fragment_user_amusement_lLay);
        user_notice = (LinearLayout) parentView.findViewById(R.id.user_notice);

        fragment_mytween = (LinearLayout) parentView.findViewById(R.id.fragment_mytween);
        fragment_myattention = (LinearLayout) parentView.findViewById(R.id.fragment_myattention);
        fragment_myfans = (LinearLayout) parentView.findViewById(R.id.fragment_myfans);

        fragment_tv_tween = (TextView) parentView.findViewById(R.id.fragment_tv_tween);
        fragment_tv_attention = (TextView) parentView.findViewById(R.id.fragment_tv_attention);
        fragment_tv_fans = (TextView) parentView.findViewById(R.id.fragment_tv_fans);

        common_right_image_red = (ImageView) parentView.findViewById(R.id.common_right_image_red);
        system_red = (ImageView) parentView.findViewById(R.id.system_red);

        // Must run after all the lookups above, because it dereferences these fields; calling it
        // earlier would throw NullPointerException.
        setWidgetState();
    }

    /**
     * Routes all twelve clickable views to onClick, which dispatches on the view id; a new
     * clickable view needs both a line here and a case there.
     */
    private void setWidgetState() {
        fragment_user_modification_lLay.setOnClickListener(this);
        fragment_user_mine_circle_lLay.setOnClickListener(this);
        fragment_user_attention_lLay.setOnClickListener(this);
        fragment_user_sign_lLay.setOnClickListener(this);
        fragment_user_icon.setOnClickListener(this);

        fragment_mytween.setOnClickListener(this);
        fragment_myattention.setOnClickListener(this);
        fragment_myfans.setOnClickListener(this);
        fragment_user_membercard_lLay.setOnClickListener(this);
        fragment_user_amusement_lLay.setOnClickListener(this);
        user_notice.setOnClickListener(this);
        user_order.setOnClickListener(this);
    }

    /**
     * Registers for EventBus so onEvent receives IntagralEvent posts; the isRegistered check keeps
     * a repeated initData call from registering the same object twice, which EventBus rejects.
     */
    @Override
    public void initData() {
        super.initData();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Badge requests need a user id; with an empty id neither dot is refreshed here.
        if (!CheckUtil.isEmpty(UserManager.getInstance().getUnionUserId())) {
            getIntergalNotices(UserManager.getInstance().getUnionUserId());
            getUserNotices(UserManager.getInstance().getUnionUserId());
        }
    }

    /**
     * Requests the sign-in state on the io scheduler and delivers the JSON on the main thread, so
     * handleRequestSignins can change views; errors go to handleError.
     */
    private void getSignins(String userId) {
        RestClient.getInstance().getUserInfoService()
                .getSignins(userId)
                .subscribeOn(Schedulers.io())
                .compose(this.<JsonObject>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<JsonObject>() {
                    @Override
                    public void call(JsonObject jsonObject) {
                        handleRequestSignins(jsonObject);
                    }
                }, e -> handleError(e));
    }

    /**
     * Reads errCode as an int, stores it in preferences under the same key, and picks which of the
     * two sign texts is visible. A code of 20107 shows fragment_user_sign_text_no and hides
     * fragment_user_sign_text; any other code, 0 included, does the reverse. An empty response
     * leaves the views as they were.
     */
    private void handleRequestSignins(JsonObject jsonObject) {
        if (!CheckUtil.isEmpty(jsonObject)) {
            JsonElement msg = jsonObject.get("errCode");
            int code = msg.getAsInt();
            PreferencesUtil.putPreferences("errCode", code);
            // 已签到
            if (code == 20107) {
                fragment_user_sign_lLay.setBackgroundResource(R.drawable.fragment_user_sign_no);
                fragment_user_sign_text_no.setVisibility(View.VISIBLE);
                fragment_user_sign_text.setVisibility(View.GONE);

            }
            // 未签到
            else {
                fragment_user_sign_lLay.setBackgroundResource(R.drawable.fragment_user_sign_no);
                fragment_user_sign_text.setVisibility(View.VISIBLE);
                fragment_user_sign_text_no.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Error sink for getSignins: prints the stack trace and shows a short network-error toast
     * using the activity field from the base class.
     */
    private void handleError(Throwable e) {
        e.printStackTrace();
        Toast.makeText(activity, "网络错误", Toast.LENGTH_SHORT).show();
    }

    /**
     * Second stage of the chain: fetches the counts for userId, renders them with the profile
     * already fetched, and only then calls getUserById, so a VIP text from that call replaces the
     * signature setMainUI wrote. On failure a toast is shown and getUserById never runs.
     */
    private void getData(final UserInfoPhone userEntity, final String userId) {
        RestClient.getInstance().getUserInfoService().getUserInfo(userId, new Callback<UserInfoCount>() {
            @Override
            public void success(UserInfoCount userInfoCounts, Response response) {
                setMainUI(userEntity, userInfoCounts);

                getUserById(userId);
            }

            @Override
            public void failure(RetrofitError error) {
                ToastUtil.toast("加载失败");
            }
        });
    }

    /**
     * The request sends ClubConfig.year; the year argument is only forwarded as an extra to
     * AttentionPlayersActivity. A null response or null tag list opens nothing, an empty list
     * opens AttentionPlayersActivity, and a non-empty one opens PlayerInfoActivity with isFollow
     * true and the list.
     */
    private void getPlayList(final String year) {
        userId = UserManager.getInstance().getUnionUserId();
        RestClient.getInstance().getUserInfoService().getPlaysList(userId, ClubConfig.year, new Callback<PlayHistory>() {
            @Override
            public void success(PlayHistory playHistory, Response response) {
                if (playHistory != null && playHistory.tag != null) {
                    Logger.e(playHistory.tag.size() + "");
                    List<PlayerResume> tag = playHistory.tag;
                    if (CheckUtil.isEmpty(tag) || tag.size() == 0) {
                        Intent intent = new Intent(activity, AttentionPlayersActivity.class);
                        intent.putExtra("year", year);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, PlayerInfoActivity.class);
                        intent.putExtra("isFollow", true);

                        // The cast compiles for any List but throws ClassCastException at runtime
                        // unless the list's actual class implements Serializable.
                        intent.putExtra("list", (Serializable) tag);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Logger.e(error.getMessage());
            }
        });
    }

    /**
     * Entry point of the profile load chain. It fetches the level table first so that setMainUI,
     * reached later through getData, can match the user's level against it, then posts an empty
     * JSON body to fetch the profile. A failure at either step only logs, so the screen keeps what
     * it showed before.
     */
    private void getLevels() {
        RestClient.getInstance().getUserInfoService()
                .getLevels(new Callback<LevelEntity>() {
                    @Override
                    public void success(LevelEntity userInfoEntity,
                                        Response response) {
                        // Assigned before postUserInfo starts, so levels is already set when
                        // setMainUI runs the level loop.
                        levels = userInfoEntity;
                        RestClient.getInstance().getUserInfoService().postUserInfo(new JsonObject(), new Callback<UserInfoPhone>() {
                            @Override
                            public void success(UserInfoPhone userEntity, Response response) {
                                if (!CheckUtil.isEmpty(UserManager.getInstance().getUnionUserId())) {
                                    getSignins(UserManager.getInstance().getUnionUserId());
                                }
                                // getData runs even when the union id is empty; only the sign-in
                                // request is skipped then.
                                getData(userEntity,
                                        UserManager.getInstance()
                                                .getUnionUserId());
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                Log.e("error==", "" + error);
                            }
                        });

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Lg.d("error==", "" + error);
                    }
                });
    }

    /**
     * Cached by setMainUI: urlImage goes to CheckHeadActivity on an avatar tap, the three counts
     * go to MineCircleActivity. They stay empty strings until the first successful load and keep
     * old values when a later response lacks a field.
     */
    private String urlImage = "";
    private String attentCount = "";
    private String fansCount = "";
    private String topicCount = "";

    /**
     * Renders the profile from userEntity and the counts from userInfoCounts, skipping each field
     * CheckUtil reports empty so the view keeps its earlier content for it. Nothing at all is
     * drawn unless userEntity and its tag pass the check, even when the counts are present.
     */
    private void setMainUI(final UserInfoPhone userEntity,
                           UserInfoCount userInfoCounts) {
        userInfoCounts.toString();

        if (!CheckUtil.isEmpty(userEntity) && !CheckUtil.isEmpty(userEntity.tag)) {
            if (!CheckUtil.isEmpty(userEntity.tag.portrait)) {
                urlImage = userEntity.tag.portrait;
                // The small avatar loads immediately through ImageLoading, with the default icon
                // as fallback.
                ImageLoading.getInstance().downLoadImage(fragment_user_icon,
                        userEntity.tag.portrait, R.drawable.fragment_user_icon, true);
            }

            if (!CheckUtil.isEmpty(userEntity.tag.portrait)) {
                urlImage = userEntity.tag.portrait;
                // The large avatar load is queued with post, so it runs on the UI thread after
                // messages already queued for that view; it passes 600 and 600 to
                // getScaledImageUrl before handing the URL to PicassoManager.
                fragment_user__big_icon.post(new Runnable() {
                    @Override
                    public void run() {
                        PicassoManager.setImage(activity, PicassoManager.getScaledImageUrl(userEntity.tag.portrait, 600, 600), R.drawable.fragment_user_icon, R.drawable.fragment_user_icon,
                                fragment_user__big_icon);
                    }
                });
            }

            if (!CheckUtil.isEmpty(userEntity.tag.sex)) {
                // 0 hides the sex icon, 1 shows the boy drawable, 2 shows the girl drawable, and
                // any other value leaves the icon unchanged.
                switch (userEntity.tag.sex) {
                    case 0:
                        fragment_user_sex_girl.setVisibility(View.GONE);
                        break;
                    case 1:
                        fragment_user_sex_girl.setVisibility(View.VISIBLE);
                        fragment_user_sex_girl
                                .setImageResource(R.drawable.fragment_user_sex_boy);
                        break;
                    case 2:
                        fragment_user_sex_girl.setVisibility(View.VISIBLE);
                        fragment_user_sex_girl
                                .setImageResource(R.drawable.fragment_user_sex_girl);
                        break;
                    default:
                        break;
                }
            }
            if (!CheckUtil.isEmpty(userEntity.tag.nickName)) {
                fragment_user_name_text.setText(userEntity.tag.nickName);
            }
            // Set without an empty check; getUserById may later replace this text with the VIP
            // line.
            fragment_user_introduce_text
                    .setText(userEntity.tag.signature);
            if (!CheckUtil.isEmpty(userInfoCounts) && !CheckUtil.isEmpty(userInfoCounts.tag)) {
                if (!CheckUtil.isEmpty(userInfoCounts.tag.level)) {
                    fragment_user_rank_text.setText("Lv"
                            + userInfoCounts.tag.level);
                }
                if (!CheckUtil.isEmpty(userInfoCounts.tag.experience)) {
                    fragment_user_rank_pro.setProgress(userInfoCounts.tag.experience);
                    if (!CheckUtil.isEmpty(levels) && !CheckUtil.isEmpty(levels.tag)) {
                        // Finds the first entry of levels whose id equals the user's level. For
                        // level 3 with ids [1, 2, 3] the match is index 2, the bar's max becomes
                        // 250 and the label shows the raw experience, such as "180". With no match
                        // the max and label stay as they were.
                        for (int i = 0; i < levels.tag.size(); i++) {
                            if (userInfoCounts.tag.level == levels.tag.get(i).id) {
                                if (i == 0) {
                                    fragment_user_rank_pro.setMax(250);
                                    fragment_user_rank_pro_text.setText(""
                                            + userInfoCounts.tag.experience);
                                } else {
                                    fragment_user_rank_pro.setMax(250);
                                    fragment_user_rank_pro_text
                                            .setText(""
                                                    + userInfoCounts.tag.experience);
                                }
                                break;
                            }
                        }

                    }
                }

                CheckUtil.isEmpty(userInfoCounts.tag.title);

                // Each count is written to both text views that show it and cached as a string for
                // the circle screen.
                if (!CheckUtil.isEmpty(userInfoCounts.tag.attentionCount)) {
                    attentCount = userInfoCounts.tag.attentionCount + "";
                    fragment_user_attention_text.setText("" + userInfoCounts.tag.attentionCount);
                    fragment_tv_attention.setText(userInfoCounts.tag.attentionCount + "");
                }
                if (!CheckUtil.isEmpty(userInfoCounts.tag.fansCount)) {
                    fansCount = userInfoCounts.tag.fansCount + "";
                    fragment_user_fans_text.setText("" + userInfoCounts.tag.fansCount);
                    fragment_tv_fans.setText(userInfoCounts.tag.fansCount + "");
                }
                if (!CheckUtil.isEmpty(userInfoCounts.tag.topicCount)) {
                    topicCount = userInfoCounts.tag.topicCount + "";
                    fragment_tv_tween.setText(userInfoCounts.tag.topicCount + "");
                }
            }
        }

    }

    /**
     * Pairs with the guarded registration in initData, so onEvent stops being called once the view
     * is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }




    /**
     * Dispatches on the clicked view id. Gated cases call checkToken with an empty map and act
     * only when errCode is 0; any other code shows a re-login toast and opens LoginActivity, and a
     * request error logs and shows a network-error toast. The avatar, member card, amusement and
     * order entries open their screens without this check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 最近消息
            case R.id.fragment_mytween:
                // The result is observed on the main thread, which the startActivity and toast
                // calls in the subscriber rely on.
                RestClient.getInstance().getUserService().checkToken(new HashMap<>())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(this.<BaseEntity>bindToLifecycle())
                        .subscribe(entity -> {
                            if (entity.errCode == 0) {
                                // RecentNewsActivity gets the current union user id under the key
                                // userId.
                                Intent intent = new Intent(activity, RecentNewsActivity.class);
                                intent.putExtra("userId", UserManager.getInstance().getUnionUserId());
                                startActivity(intent);
                            } else {
                                ToastUtil.toast("请重新登录");
                                startActivity(new Intent(activity, LoginActivity.class));
                            }

                        }, e -> {
                            Logger.d(Log.getStackTraceString(e));
                            Toast.makeText(activity, "网络错误", Toast.LENGTH_SHORT).show();
                        });
                break;

            case R.id.fragment_myattention:
                RestClient.getInstance().getUserService().checkToken(new HashMap<>())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(this.<BaseEntity>bindToLifecycle())
                        .subscribe(entity -> {
                            if (entity.errCode == 0) {
                                // My-follows and my-fans open the same AttentionActivity; only the
                                // intent_type string differs between this case and the fans case
                                // below, while intent_entity carries the user id in both.
                                Intent intent1 = new Intent(activity, AttentionActivity.class);
                                intent1.putExtra("intent_type", "我的关注");
                                intent1.putExtra("intent_entity", UserManager.getInstance().getUnionUserId());
                                startActivity(intent1);
                            } else {
                                ToastUtil.toast("请重新登录");
                                startActivity(new Intent(activity, LoginActivity.class));
                            }

                        }, e -> {
                            Logger.d(Log.getStackTraceString(e));
                            Toast.makeText(activity, "网络错误", Toast.LENGTH_SHORT).show();
                        });
                break;

            case R.id.fragment_myfans:
                RestClient.getInstance().getUserService().checkToken(new HashMap<>())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(this.<BaseEntity>bindToLifecycle())
                        .subscribe(entity -> {
                            if (entity.errCode == 0) {
                                Intent intent2 = new Intent(activity, AttentionActivity.class);
                                intent2.putExtra("intent_type", "我的粉丝");
                                intent2.putExtra("intent_entity", UserManager.getInstance().getUnionUserId());
                                startActivity(intent2);
                            } else {
                                ToastUtil.toast("请重新登录");
                                startActivity(new Intent(activity, LoginActivity.class));
                            }

                        }, e -> {
                            Logger.d(Log.getStackTraceString(e));
                            Toast.makeText(activity, "网络错误", Toast.LENGTH_SHORT).show();
                        });
                break;

            // 我的头像
            case R.id.fragment_user_icon:
                Intent intent_head = new Intent(activity, CheckHeadActivity.class);
                // Passes the cached urlImage, an empty string until setMainUI has seen a portrait.
                intent_head.putExtra("image_url", urlImage);
                startActivity(intent_head);
                break;


            case R.id.fragment_user_modification_lLay:
                // 资料修改
                goToModificationDataActivity();
                break;

            case R.id.fragment_user_mine_circle_lLay:
                // 我的圈子
                RestClient.getInstance().getUserService().checkToken(new HashMap<>())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(this.<BaseEntity>bindToLifecycle())
                        .subscribe(entity -> {
                            if (entity.errCode == 0) {
                                Intent intent = new Intent(activity, MineCircleActivity.class);
                                // These counts reflect the last successful setMainUI, or are empty
                                // strings if none has finished yet.
                                intent.putExtra("intent_attent_count", attentCount);
                                intent.putExtra("intent_fan_count", fansCount);
                                intent.putExtra("intent_topic_count", topicCount);
                                startActivity(intent);
                            } else {
                                ToastUtil.toast("请重新登录");
                                startActivity(new Intent(activity, LoginActivity.class));
                            }

                        }, e -> {
                            Logger.d(Log.getStackTraceString(e));
                            Toast.makeText(activity, "网络错误", Toast.LENGTH_SHORT).show();
                        });
                break;

            case R.id.fragment_user_attention_lLay:
                // 我的关注
                RestClient.getInstance().getUserService().checkToken(new HashMap<>())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(this.<BaseEntity>bindToLifecycle())
                        .subscribe(new Action1<BaseEntity>() {
                            @Override
                            public void call(BaseEntity entity) {

                                if (entity.errCode == 0) {
                                    // With a valid token the user's followed players decide the
                                    // next screen; see getPlayList, where this string only reaches
                                    // AttentionPlayersActivity.
                                    getPlayList("" + ClubConfig.year);
                                } else {
                                    ToastUtil.toast("请重新登录");
                                    startActivity(new Intent(activity, LoginActivity.class));
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                Logger.d(Log.getStackTraceString(e));
                                Toast.makeText(activity, "网络错误", Toast.LENGTH_SHORT).show();
                            }
                        });
                break;

            case R.id.fragment_user_sign_lLay:
                // 签到
                RestClient.getInstance().getUserService().checkToken(new HashMap<>())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(this.<BaseEntity>bindToLifecycle())
                        .subscribe(entity -> {
                            if (entity.errCode == 0) {
                                // The sign state shown on this screen is refreshed by getSignins
                                // on the next load chain, not by this click.
                                startActivity(new Intent(activity, MemberSignActivity.class));
                            } else {
                                ToastUtil.toast("请重新登录");
                                startActivity(new Intent(activity, LoginActivity.class));
                            }

                        }, e -> {
                            Logger.d(Log.getStackTraceString(e));
                            Toast.makeText(activity, "网络错误", Toast.LENGTH_SHORT).show();
                        });
                break;

            case R.id.fragment_user_membercard_lLay:
                // 会员卡
                startActivity(new Intent(activity, UserMemberCardActivity.class));
                break;

            case R.id.fragment_user_amusement_lLay:
                startActivity(new Intent(activity, UserAmusementActivity.class));
                break;

            case R.id.user_notice:
                RestClient.getInstance().getUserService().checkToken(new HashMap<>())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(this.<BaseEntity>bindToLifecycle())
                        .subscribe(entity -> {
                            if (entity.errCode == 0) {
                                startActivity(new Intent(activity, NotificationActivity.class));
                            } else {
                                ToastUtil.toast("请重新登录");
                                startActivity(new Intent(activity, LoginActivity.class));
                            }

                        }, e -> {
                            Logger.d(Log.getStackTraceString(e));
                            Toast.makeText(activity, "网络错误", Toast.LENGTH_SHORT).show();
                        });

                break;

            case R.id.user_order:
                startActivity(new Intent(getActivity(), MyOrderActivity.class));
                break;

            default:
                break;
        }
    }

    /**
     * Restarts the whole profile load chain; called from onResume and when the fragment is shown
     * again.
     */
    private void onResumeToDo() {
        getLevels();
    }

    /**
     * Reloads the profile only while visible, because a fragment hidden with hide() is reloaded
     * from onHiddenChanged instead. Badges are refreshed either way; with no union id both red
     * dots become INVISIBLE.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isVisible()) {
            onResumeToDo();

        }

        if (!CheckUtil.isEmpty(UserManager.getInstance().getUnionUserId())) {
            getIntergalNotices(UserManager.getInstance().getUnionUserId());
            getUserNotices(UserManager.getInstance().getUnionUserId());

        } else {
            system_red.setVisibility(View.INVISIBLE);
            common_right_image_red.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Last stage of the chain. It returns early when the fragment has no context, since the views
     * and Picasso need one. A non-empty vipinfo replaces the introduce text and makes it visible.
     * The tag icon shows the first tag's iconUrl only when vipinfo is non-null and tagList has
     * entries; otherwise it is set GONE.
     */
    private void getUserById(String userId) {
        RestClient.getInstance().postUserInfoService().postOtherInfo(userId, new JsonObject(), new Callback<UserInfoCount>() {
            @Override
            public void success(UserInfoCount userInfoCount, Response response) {
                if (UserFragment.this.getContext() == null) {
                    return;
                }
                if (userInfoCount.tag != null && userInfoCount.tag.vipinfo != null && !userInfoCount.tag.vipinfo.equals("")) {
                    fragment_user_introduce_text.setVisibility(View.VISIBLE);
                    fragment_user_introduce_text.setText(userInfoCount.tag.vipinfo);
                }

                if (userInfoCount.tag != null && userInfoCount.tag.vipinfo != null && userInfoCount.tag.tagList != null && userInfoCount.tag.tagList.size() != 0) {
                    fragment_user_name_taglist.setVisibility(View.VISIBLE);
                    Picasso.with(UserFragment.this.getContext())
                            .load(String.valueOf(userInfoCount.tag.tagList.get(0).iconUrl))
                            .placeholder(null)
                            .error(R.drawable.shape_error)
                            .into(fragment_user_name_taglist);
                } else {
                    fragment_user_name_taglist.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Lg.d("error==", "" + error);
            }
        });
    }

    //获取积分通知
    private void getIntergalNotices(String userId) {
        RestClient.getInstance().getUserService()
                .getIntegralNotice("5", userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<IntegralNotices>bindToLifecycle())
                .subscribe(new Action1<IntegralNotices>() {
                    @Override
                    public void call(IntegralNotices integralNotices) {
                        if (integralNotices.getTag() == null || integralNotices.getTag().getCount() == 0) {
                            common_right_image_red.setVisibility(View.GONE);
                        } else {
                            common_right_image_red.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e(throwable.getMessage());
                        common_right_image_red.setVisibility(View.GONE);
                    }
                });

    }

    //获取未读通知
    private void getUserNotices(String userId) {
        RestClient.getInstance().getCircleService().getUnreadNotice(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<UnreadNotice>bindToLifecycle())
                .subscribe(new Action1<UnreadNotice>() {
                    @Override
                    public void call(UnreadNotice unreadNotice) {
                        if (unreadNotice != null && unreadNotice.data != null) {
                            if (unreadNotice.data.notice == 0 && unreadNotice.data.reply == 0 && unreadNotice.data.At == 0) {
                                system_red.setVisibility(View.INVISIBLE);
                            } else {
                                system_red.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        system_red.setVisibility(View.INVISIBLE);
                        Logger.e(throwable.getMessage() + "++++++++++++++++++++++++++++++++++++++++");
                    }
                });

    }


    public static String UpdataBirthday;
    public static String UpdataCityId;
    public static String UpdataExtra;
    public static String UpdataId;
    public static String UpdataIdnum;
    public static String UpdataName;
    public static String UpdataNickName;
    public static String UpdataPortrait;
    public static String UpdataProvinceId;
    public static String UpdataSex;
    public static String UpdataSignature;

    /**
     * Handles IntagralEvent posts while registered. Codes 0 and 29 call gotoCircle on the host, 31
     * runs the same token-checked edit flow as the edit-profile row, and other codes do nothing.
     * The cast needs getActivity() to be a non-null MainActivity, or it throws.
     */
    public void onEvent(IntagralEvent event) {
        int msg = event.getMsg();
        switch (msg) {
            case 0:
                // 去我的圈子
                ((MainActivity) getActivity()).gotoCircle();
                break;
            case 29:
                // 去我的圈子
                ((MainActivity) getActivity()).gotoCircle();
                break;
            case 31:
                // 资料修改
                goToModificationDataActivity();
                break;

            default:
                break;
        }
    }
    /**
     * Hide and show do not call onResume, so showing the fragment again repeats onResume's work
     * here, without the isVisible check.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onResumeToDo();
            if (!CheckUtil.isEmpty(UserManager.getInstance().getUnionUserId())) {
                getIntergalNotices(UserManager.getInstance().getUnionUserId());
                getUserNotices(UserManager.getInstance().getUnionUserId());
            } else {
                system_red.setVisibility(View.INVISIBLE);
                common_right_image_red.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Shared by the edit-profile row and event code 31: opens ModificationDataActivity when
     * checkToken returns errCode 0, otherwise shows the re-login toast and opens LoginActivity.
     */
    private void goToModificationDataActivity(){
        RestClient.getInstance().getUserService().checkToken(new HashMap<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<BaseEntity>bindToLifecycle())
                .subscribe(entity -> {
                    if (entity.errCode == 0) {
                        startActivity(new Intent(activity, ModificationDataActivity.class));
                    } else {
                        ToastUtil.toast("请重新登录");
                        startActivity(new Intent(activity, LoginActivity.class));
                    }

                }, e -> {
                    Logger.d(Log.getStackTraceString(e));
                    Toast.makeText(activity, "网络错误", Toast.LENGTH_SHORT).show();
                });
    }

}
