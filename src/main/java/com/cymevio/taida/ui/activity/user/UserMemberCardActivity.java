/*
 * Shows the signed-in user's member card screen: it checks the login token, fetches the user's
 * info, and then either displays the card number and phone or shows a claim button next to a web
 * page introducing the card. Claiming re-checks the token, requires a bound phone number, requests
 * a card with the stored id and phone, and on success reloads the screen through the same info
 * call. The points total and a red notice dot load beside the card, and these loads are repeated
 * on each resume. Network work runs either as Rx streams bound to the activity lifecycle or as
 * Retrofit callbacks, and each result updates the views bound by ButterKnife.
 */
package com.cymevio.taida.ui.activity.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.galvino.library.util.CheckUtil;
import com.galvino.library.util.ToastUtil;
import com.google.gson.JsonObject;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.BaseEntity;
import com.cymevio.taida.entity.user.Integral;
import com.cymevio.taida.entity.user.IntegralNotices;
import com.cymevio.taida.entity.user.MemberCardIntro;
import com.cymevio.taida.entity.user.UserInfoPhone;
import com.cymevio.taida.eventbus.IntagralEvent;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.activity.login.LoginActivity;
import com.cymevio.taida.ui.common.BaseActivity;
import com.cymevio.taida.ui.util.CustomDialog;
import com.cymevio.taida.util.UserManager;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UserMemberCardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Container for the card number and phone rows; made visible only once the info response
     * carries a non-empty card number.
     */
    @Bind(R.id.uermembercard_info_lly)
    LinearLayout uermembercardInfoLly;
    @Bind(R.id.usermembercard_number_tv)
    TextView usermembercardNumberTv;
    @Bind(R.id.userphone_number_tv)
    TextView userphoneNumberTv;
    @Bind(R.id.usermembercard_intro_tv)
    TextView usermembercardIntroTv;
    /**
     * Claim button: visible and clickable in the claim state, invisible and unclickable once a
     * card exists.
     */
    @Bind(R.id.get_uesermembercard_btn)
    Button getUesermembercardBtn;
    @Bind(R.id.user_membercard_intro_wv)
    WebView userMembercardIntroWv;
    @Bind(R.id.afresh_uplod_btn)
    Button afreshUplodBtn;
    /**
     * Shown together with afreshUplodBtn when the introduction page fails to load, and hidden
     * again once it loads.
     */
    @Bind(R.id.error_tv)
    TextView textView;
    @Bind(R.id.userhome_ll)
    LinearLayout userhomeLl;
    @Bind(R.id.goto_activity_tv)
    LinearLayout gotoActivityTv;
    @Bind(R.id.goto_wallpaper_tv)
    LinearLayout gotoWallpaperTv;
    @Bind(R.id.integral_tv)
    TextView integralTv;
    @Bind(R.id.integral_ll)
    LinearLayout integralLl;
    /**
     * Red dot shown only when the notice request reports a non-zero count.
     */
    @Bind(R.id.common_right_image_red)
    ImageView commonRightImageRed;

    /**
     * Id and phone number of the current user, filled by toUserMemberCard just before
     * connetGetCard sends them; they stay empty until a claim is attempted.
     */
    private String userId = "";
    private String userPhoneNum = "";
    /**
     * Card number last shown on screen; set only when the info response carries a non-empty club
     * card.
     */
    private String memberCard = "";

    /**
     * Request code passed to startActivityForResult for the points screen; onActivityResult acts
     * only on results that come back with this code.
     */
    private int EXTR_INTEGRAL = 0x1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_member_card);
        setWidgetState();
        getUserMemberCard();
        String unionUserId = UserManager.getInstance().getUnionUserId();
        // The notice request runs only when a union user id exists; the points request below runs
        // regardless and passes whatever the manager returns.
        if (!CheckUtil.isEmpty(unionUserId)) {
            getIntergalNotices(unionUserId);
        }
        getIntergalCount();
    }

    @Override
    public void setWidgetState() {
        // All six clicks are handled in onClick; the web view is registered too but has no case
        // there, so its clicks reach the default branch and do nothing.
        getUesermembercardBtn.setOnClickListener(this);
        userMembercardIntroWv.setOnClickListener(this);
        afreshUplodBtn.setOnClickListener(this);
        gotoActivityTv.setOnClickListener(this);
        gotoWallpaperTv.setOnClickListener(this);
        integralLl.setOnClickListener(this);
    }

    /**
     * 监听事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Branches on the clicked view's id; ids without a case fall through to default and are
        // ignored.
        switch (v.getId()) {
            case R.id.get_uesermembercard_btn:       //领取会员卡
                toUserMemberCard();
                break;
            case R.id.afresh_uplod_btn:           //重新加载会员卡介绍
                doMemberCardIntro();
                break;
            case R.id.integral_ll:           //我的福利
                Intent intent = new Intent(this, UserIntegralActivity.class);
                // Opening the points screen for a result lets onActivityResult react when it
                // returns with code EXTR_INTEGRAL.
                startActivityForResult(intent,EXTR_INTEGRAL);
                break;
            case R.id.goto_activity_tv:     //显示会员弹窗
                // Both entries open the same dialog class with different layouts and opposite
                // boolean flags; each click builds a new dialog.
                CustomDialog dialog = new CustomDialog(this, R.style.customDialog,
                        R.layout.member_dialog, true);
                dialog.show();
                break;
            case R.id.goto_wallpaper_tv:    //显示会员弹窗
                CustomDialog customDialog = new CustomDialog(this, R.style.customDialog,
                        R.layout.member_dialog2, false);
                customDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * 获取会员卡信息
     */
    public void getUserMemberCard() {
        // The token check runs on the io scheduler and delivers on the main thread, and
        // bindToLifecycle ties the subscription to this activity so results stop arriving once the
        // matching lifecycle event passes.
        RestClient.getInstance().getUserService()
                .checkToken(new HashMap<String, String>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<BaseEntity>bindToLifecycle())
                .subscribe(new Action1<BaseEntity>() {
                    @Override
                    public void call(BaseEntity entity) {
                        // errCode 0 means the token is accepted; only then is the user info
                        // fetched, with an empty JSON body.
                        if (entity.errCode == 0) {
                            RestClient.getInstance().getUserInfoService().
                                    postUserInfo(new JsonObject(), new Callback<UserInfoPhone>() {
                                        @Override
                                        public void success(UserInfoPhone userInfoPhone, Response response) {
                                            // The card view appears only when errCode is 0, tag is
                                            // present and clubCard is neither null nor empty; for
                                            // example, a clubCard of "" still takes the claim
                                            // branch below.
                                            if (userInfoPhone.errCode == 0 && null != userInfoPhone.tag && null != (userInfoPhone.tag.clubCard) && !"".equals(userInfoPhone.tag.clubCard)) {
                                                uermembercardInfoLly.setVisibility(View.VISIBLE);
                                                userhomeLl.setVisibility(View.VISIBLE);
                                                userMembercardIntroWv.setVisibility(View.INVISIBLE);
                                                getUesermembercardBtn.setText("已领取会员卡");
                                                getUesermembercardBtn.setClickable(false);
                                                // The button becomes unclickable and invisible;
                                                // INVISIBLE keeps its layout space, unlike the GONE
                                                // used for the points row in the other branch.
                                                getUesermembercardBtn.setVisibility(View.INVISIBLE);
                                                memberCard = userInfoPhone.tag.clubCard;
                                                showMemberCardInfo(memberCard, userInfoPhone.tag.phoneNumber);
                                                integralLl.setVisibility(View.VISIBLE);
                                            } else {
                                                // Claim state: the card and home rows are hidden,
                                                // the points row is removed from the layout, the
                                                // intro web view is shown and the button is reset to
                                                // clickable with its claim label; the intro page is
                                                // then fetched.
                                                getUesermembercardBtn.setVisibility(View.VISIBLE); //点击领取申请会员卡，申请成功后再显示会员卡信息
                                                uermembercardInfoLly.setVisibility(View.INVISIBLE);
                                                userhomeLl.setVisibility(View.INVISIBLE);
                                                integralLl.setVisibility(View.GONE);
                                                userMembercardIntroWv.setVisibility(View.VISIBLE);
                                                getUesermembercardBtn.setText("领取会员卡");
                                                getUesermembercardBtn.setClickable(true);
                                                doMemberCardIntro(); //加载会员卡申请页面
                                            }
                                        }

                                        @Override
                                        public void failure(RetrofitError error) {
                                            // A failed info request only logs, and String.valueOf
                                            // turns a null message into the text "null"; the views
                                            // keep whatever visibility they had.
                                            Logger.e(String.valueOf(error.getMessage()));
                                        }
                                    });
                        } else {       //没有登录情况
                            // Any non-zero errCode counts as not logged in: a toast asks the user
                            // to log in and the login screen opens. Because onResume reruns this
                            // method, returning from login reloads the card state.
                            Toast.makeText(UserMemberCardActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(UserMemberCardActivity.this, LoginActivity.class));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A stream error, such as a failed token request, logs the stack trace and
                        // shows a network error toast without changing the views.
                        Logger.d(Log.getStackTraceString(throwable));
                        Toast.makeText(UserMemberCardActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 网络加载最新会员卡领取介绍
     */
    private void doMemberCardIntro() {
        RestClient.getInstance().getUserInfoService().getMemberCardIntro(new Callback<MemberCardIntro>() {
            @Override
            public void success(MemberCardIntro memberCardIntro, Response response) {
                // Only a zero errCode with a tag loads the page; a non-zero errCode leaves the
                // views as they are, so the retry button does not appear in that case.
                if (memberCardIntro.errCode == 0 && null != memberCardIntro.getTag()) {
                    String url = memberCardIntro.getTag().getClubCardH5();
                    userMembercardIntroWv.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.GONE);
                    afreshUplodBtn.setVisibility(View.GONE);
                    initWebView(url);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Failure swaps the web view for the error text and the retry button, whose click
                // calls this method again.
                userMembercardIntroWv.setVisibility(View.INVISIBLE);
                textView.setVisibility(View.VISIBLE);
                afreshUplodBtn.setVisibility(View.VISIBLE);
                Log.e("RetrofitError", "MemberCard_Error=======" + error.getMessage());
            }
        });
    }

    /**
     * 已领取会员卡之后的显示内容
     * @param memberCard
     * @param phoneNum
     */
    public void showMemberCardInfo(String memberCard, String phoneNum) {
        // Both arguments are written as given, so a null phone number from the response shows an
        // empty text.
        userphoneNumberTv.setText(phoneNum);
        usermembercardNumberTv.setText(memberCard);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground reloads the card state, notices and points, which is how
        // the screen picks up a login, a bound phone or a card claimed elsewhere.
        getUserMemberCard();
        String unionUserId = UserManager.getInstance().getUnionUserId();
        if (!CheckUtil.isEmpty(unionUserId)) {
            getIntergalNotices(unionUserId);
        }
        getIntergalCount();
    }

    /**
     * 初始化会员卡领取介绍WebView
     * @param url
     */
    private void initWebView(String url) {
        //启用支持JavaScript
        //如果访问的页面中有JavaScript，则webview必须设置支持Javascript，否则显示空白页面
        userMembercardIntroWv.getSettings().setJavaScriptEnabled(true);
        userMembercardIntroWv.loadUrl(url);
        // With this client set, links opened from the page load inside this web view instead of
        // being handed to another app.
        userMembercardIntroWv.setWebViewClient(new MyWebViewClient());
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads the requested address in the same view and returns true to mark the navigation
            // as handled here.
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * 申请会员卡
     */
    public void toUserMemberCard() {
        // Claiming starts with the same token check and info request as getUserMemberCard, but a
        // rejected token only shows the login toast and does not open the login screen.
        RestClient.getInstance().getUserService()
                .checkToken(new HashMap<String, String>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<BaseEntity>bindToLifecycle())
                .subscribe(new Action1<BaseEntity>() {
                    @Override
                    public void call(BaseEntity entity) {
                        if (entity.errCode == 0) {
                            RestClient.getInstance().getUserInfoService().
                                    postUserInfo(new JsonObject(), new Callback<UserInfoPhone>() {
                                        @Override
                                        public void success(UserInfoPhone userInfoPhone, Response response) {
                                            // With errCode 0 and a tag, a non-null, non-empty
                                            // phone number leads to the card request; otherwise
                                            // the user is asked to bind a phone. Another errCode
                                            // or a null tag does nothing.
                                            if (userInfoPhone.errCode == 0 && null != userInfoPhone.tag) {
                                                if (userInfoPhone.tag.phoneNumber != null && !userInfoPhone.tag.phoneNumber.equals("")) {
                                                    // The id and phone go into fields first because
                                                    // connetGetCard reads them from there rather than
                                                    // taking parameters.
                                                    userId = userInfoPhone.tag.id;
                                                    userPhoneNum = userInfoPhone.tag.phoneNumber;
                                                    connetGetCard();
                                                } else {
                                                    unBindPhoe();
                                                }
                                            }
                                        }

                                        @Override
                                        public void failure(RetrofitError error) {
                                            Logger.e(error.getMessage());
                                        }
                                    });
                        } else {       //没有登录情况
                            Toast.makeText(UserMemberCardActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.d(Log.getStackTraceString(throwable));
                        Toast.makeText(UserMemberCardActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void connetGetCard() {
        // Sends the stored id and phone, so toUserMemberCard must have set them; otherwise the
        // empty defaults are sent.
        RestClient.getInstance().getUserInfoService().getMemberCard(userId, userPhoneNum, new Callback<UserInfoPhone>() {
            @Override
            public void success(UserInfoPhone userInfoPhone, Response response) {
                // Success needs errCode 0 and a non-null clubCard, and rerunning getUserMemberCard
                // then switches the screen to the card view. A clubCard of "" passes this check
                // and shows the success toast, yet getUserMemberCard keeps the claim view because
                // it also needs a non-empty value.
                if (userInfoPhone.errCode == 0) {
                    if (null != userInfoPhone.tag && null != userInfoPhone.tag.clubCard) {
                        ToastUtil.toast("领取成功");
                        getUserMemberCard();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Only a failed request reaches here and shows the failure toast; a delivered
                // response with a non-zero errCode shows nothing.
                ToastUtil.toast("领取失败");
                com.orhanobut.logger.Logger.e(error.getMessage());
            }
        });
    }

    /**
     * 提示去绑定手机号
     */
    private void unBindPhoe() {
        // Button slots and labels are paired as shown: the positive slot holds the cancel text and
        // only dismisses, while the negative slot holds the confirm text and opens
        // BindPhoneActivity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您还未绑定手机,去绑定手机？");
        builder.setTitle("提示");
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(UserMemberCardActivity.this, BindPhoneActivity.class));
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    protected void initHeader() {
        // The title and back button are set after the base header setup; the back button simply
        // finishes this activity.
        super.initHeader();
        setCommonTitle("我的会员卡");
        setCommonLeft(R.drawable.common_back_selector, "返回", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserMemberCardActivity.this.finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.e(requestCode + ">>>>>>>>>>" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Only result codes 29 and 31 are handled, and only for the EXTR_INTEGRAL request: the
        // code is posted as a sticky IntagralEvent, which stays available to subscribers that
        // register later, and this screen finishes. Any other result code falls through and
        // nothing happens.
        if(resultCode== 29){
            if(requestCode==EXTR_INTEGRAL){
                EventBus.getDefault().postSticky(new IntagralEvent(resultCode));
                finish();
            }
            return;
        }
        if(resultCode== 31){
            if(requestCode==EXTR_INTEGRAL){
                EventBus.getDefault().postSticky(new IntagralEvent(resultCode));
                finish();
            }
            return;
        }
    }

    private void getIntergalNotices(String unionUserId) {
        // Notices load on the io scheduler and report on the main thread, bound to the lifecycle
        // like the other Rx requests.
        RestClient.getInstance().getUserService().getIntegralNotice("5", unionUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<IntegralNotices>bindToLifecycle())
                .subscribe(
                        new Action1<IntegralNotices>() {
                            @Override
                            public void call(IntegralNotices integralNotices) {
                                // The red dot is hidden for a null tag or a count of 0 and shown
                                // for any other count; an error also hides it, so a failed reload
                                // never leaves the dot showing from an earlier result.
                                if (integralNotices.getTag() == null || integralNotices.getTag().getCount() == 0) {
                                    commonRightImageRed.setVisibility(View.GONE);
                                } else {
                                    commonRightImageRed.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        ,
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Logger.e(throwable.getMessage());
                                commonRightImageRed.setVisibility(View.GONE);
                            }
                        }
                );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void getIntergalCount() {
        // Unlike the notice request, this one runs even when the union user id is empty and passes
        // it unchanged.
        RestClient.getInstance().getUserService().getInteral("5",
                UserManager.getInstance().getUnionUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Integral>bindToLifecycle())
                .subscribe(
                        new Action1<Integral>() {
                            @Override
                            public void call(Integral integral) {
                                // The total is shown only when a tag exists, its task list is
                                // non-empty and CheckUtil finds the boxed total non-empty;
                                // otherwise the text keeps its previous value. Appending "" turns
                                // the total into a String, so setText treats it as text rather
                                // than as a resource id.
                                if (integral.getTag() != null && integral.getTag().getTasks().size() != 0 &&
                                        !CheckUtil.isEmpty(Integer.valueOf(integral.getTag().getTotalCoins()))) {
                                        integralTv.setText(integral.getTag().getTotalCoins()+"");

                                }
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Errors are only logged, and the points text is left unchanged.
                                Logger.e(throwable.getMessage());

                            }
                        }
                );
    }
}
