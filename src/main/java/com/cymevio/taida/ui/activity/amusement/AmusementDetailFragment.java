/*
 * Shows one activity's detail page in a WebView and drives a single action button whose text,
 * colours and click handling depend on the AmusementDetail set by the host. setAmusementDetail
 * must be called before the view is created, because initView and getCheckStatus read that object
 * directly. A click checks login, then the token through checkToken, then the member card through
 * postUserInfo, and only then opens SingUpActivity for a result through gotoToken. getCheckStatus
 * runs on resume, when the fragment is shown again, and after a result code 1 from sign-up. It
 * marks the detail as joined with the server's check status and rebuilds the screen through
 * initView.
 */
package com.cymevio.taida.ui.activity.amusement;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.galvino.library.util.PreferencesUtil;
import com.galvino.library.util.ToastUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.config.ClubConfig;
import com.cymevio.taida.entity.BaseEntity;
import com.cymevio.taida.entity.amusement.AmusementDetail;
import com.cymevio.taida.entity.amusement.InfoVote;
import com.cymevio.taida.entity.user.UserInfoPhone;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.activity.login.LoginActivity;
import com.cymevio.taida.ui.activity.user.UserMemberCardActivity;
import com.cymevio.taida.ui.common.BaseFragment;
import com.cymevio.taida.util.UserManager;
import com.orhanobut.logger.Logger;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AmusementDetailFragment extends BaseFragment {

    /**
     * Cached root view, so the layout is inflated and initView run only on the first
     * onLibraryCreateView call.
     */
    private View view;
    private String activityStateTitle;
    private TextView vote_btn;
    private AmusementDetail amusementDetail;
    private WebView amusementDetail_wv;
    private String user_id;

    private int buttontag;
    public static int REQ_SING_UP_CODE = 1000;
    String url;
    boolean isJoin = false;
    int fix_userinfo = 0;
    int type = 0;

    @Override
    public View onLibraryCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls return the same view without rerunning initView; getCheckStatus is what
        // refreshes the button and page after that.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_amusementdetail, null);
            amusementDetail_wv = (WebView) view.findViewById(R.id.amusementDetail_wv);
            vote_btn = (TextView) view.findViewById(R.id.vote_btn);
            initView();
        }
        return view;
    }

    private void initView() {
        // A NullPointerException from a missing detail is swallowed, leaving the defaults: isJoin
        // false, type 0 and url unchanged.
        try {
            isJoin = amusementDetail.isJoin();
            type = amusementDetail.getActivityStateType();
            url = amusementDetail.getActivityContent();
        } catch (NullPointerException e) {

        }
        // Any state type other than 2, the case the comment below marks as open for sign-up, shows
        // the server's state title in the greyed colours, and this branch attaches no click
        // listener.
        if (type != 2) {
            vote_btn.setText(amusementDetail.getActivityStateTitle());
            vote_btn.setTextColor(getResources().getColor(R.color.fragment_user_back_text));
            vote_btn.setBackgroundColor(getResources().getColor(R.color.activity_report_type));
        } else {
            // 可以报名时候设置‘立即报名’默认按钮
            vote_btn.setText("立即报名");
            vote_btn.setBackgroundResource(R.drawable.common_btn_bg);
            // 已经报名设置修改信息按钮状态
            if (isJoin) {
                vote_btn.setText("修改预报名信息");
                vote_btn.setTextColor(getResources().getColor(R.color.fragment_user_back_text));
                vote_btn.setBackgroundColor(getResources().getColor(R.color.activity_report_type));

                // Once joined, only check status 3 gets the normal style and a listener; every
                // other status leaves the greyed button unclickable.
                if (amusementDetail.getCheckStatus() == 3) {// 审核通过设置默认按钮
                    vote_btn.setTextColor(0xffffffff);
                    vote_btn.setBackgroundResource(R.drawable.common_btn_bg);
                    // setOnClickListener makes the view clickable again, so a refresh that reaches
                    // this line undoes an earlier setClickable(false).
                    initOnClick();
                } else {
                    vote_btn.setClickable(false);
                }
                // 未加入
            } else {
                initOnClick();
            }
        }
        // A null or empty content URL shows a load-failure toast and leaves the WebView unloaded.
        if (url == null || url.equals("")) {
            Toast.makeText(getContext(), "加载失败", Toast.LENGTH_SHORT).show();
        } else {
            initWebView(url);
        }

    }

    /**
     * Click chain: local login check, then a server token check, then a member-card check. Only
     * when all three pass does gotoToken open the sign-up screen; otherwise the user is sent to
     * login or offered a member card.
     */
    private void initOnClick() {
        vote_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLogined()) {
                    // 判断token
                    RestClient.getInstance().getUserService().checkToken(new HashMap<String, String>()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BaseEntity>() {

                        @Override
                        public void call(BaseEntity model) {
                            // The network callback can arrive after the fragment has been
                            // detached, so it stops when there is no activity to show UI on.
                            if (getActivity() == null) {
                                return;
                            }
                            // token没过期
                            if (model.errCode == 0) {
                                // 判断会员卡号
                                RestClient.getInstance().getUserInfoService().postUserInfo(new JsonObject(), new Callback<UserInfoPhone>() {

                                    @Override
                                    public void success(UserInfoPhone userInfo, Response response) {
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        // Only a zero errCode with a non-null, non-empty clubCard
                                        // counts as having a member card; anything else leads to
                                        // the dialog.
                                        if (userInfo.errCode == 0 && userInfo.tag != null
                                                && userInfo.tag.clubCard != null && !userInfo.tag.clubCard.equals("")) {

                                            // 去报名页面
                                            gotoToken(isJoin);
                                        } else {

                                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                            builder.setMessage("现在领取会员卡？");
                                            builder.setTitle("提示");
                                            // The positive button only dismisses; the negative
                                            // button opens UserMemberCardActivity.
                                            builder.setPositiveButton("取消", new AlertDialog.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            builder.setNegativeButton("确定", new AlertDialog.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent = new Intent(getActivity(), UserMemberCardActivity.class);
                                                    getActivity().startActivity(intent);
                                                    dialog.dismiss();
                                                }
                                            });
                                            builder.create().show();

                                        }
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        Logger.e("MemberCard_error===============" + error.getMessage().toString());
                                    }
                                });

                                // 没有token判断
                            } else {
                                // A nonzero errCode from checkToken is treated as not logged in.
                                // This opens LoginActivity but keeps the host open, unlike the
                                // not-logged-in branch below.
                                Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                                // 跳转登录页面
                                getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                            }
                        }
                    }, new Action1<Throwable>() {

                        @Override
                        public void call(Throwable throwable) {
                            // The error is logged before the detach check, so it is recorded even
                            // when no toast can be shown.
                            Logger.d(Log.getStackTraceString(throwable));
                            if (getActivity() == null) {
                                return;
                            }
                            Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
                        }
                    });

                } else {
                    // When not logged in locally, the host activity is finished after
                    // LoginActivity is started, so the user does not return to this screen.
                    ToastUtil.toast("请先登录");
                    startActivity(new Intent(getContext(), LoginActivity.class));
                    getActivity().finish();
                }
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(String url) {

        String deviceToken = PreferencesUtil.getPreferences(ClubConfig.DEVICE_TOKEN, "");
        WebSettings webSettings = amusementDetail_wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        amusementDetail_wv.loadUrl(url + "?deviceToken=" + deviceToken);
        // The custom client keeps link navigation inside this WebView.
        amusementDetail_wv.setWebViewClient(new MyWebViewClient());

        // setMixedContentMode exists only from API 21; mode 0 is
        // WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, so HTTP resources load inside HTTPS pages.
        if (Build.VERSION.SDK_INT >= 21) {
            WebSettings settings = amusementDetail_wv.getSettings();
            settings.setMixedContentMode(0);
        }
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Must be called before the view is created and before onResume, since initView, gotoToken and
     * getCheckStatus dereference this object.
     */
    public void setAmusementDetail(AmusementDetail amusementDetail) {
        this.amusementDetail = amusementDetail;
    }

    public void setButtonTag(int buttontag) {
        this.buttontag = buttontag;
    }

    /**
     * Passes the id, join flag, whole detail object and check status to SingUpActivity under keys
     * the receiver must match, including "isjion". Starting it from the fragment routes the result
     * to this fragment's onActivityResult.
     */
    final void gotoToken(boolean isJoin) {
        int amusement_Id = amusementDetail.getId();
        Intent intent = new Intent(getActivity(), SingUpActivity.class);
        intent.putExtra("amusement_id", amusement_Id);
        // 是否报名
        intent.putExtra("isjion", isJoin);
        intent.putExtra("amusementDetail", amusementDetail);
        // 审核的状态
        intent.putExtra("CheckStatus", amusementDetail.getCheckStatus());
        this.startActivityForResult(intent, REQ_SING_UP_CODE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-fetches the sign-up state every time the fragment resumes, so changes made on other
        // screens show up on return.
        getCheckStatus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 1 from the sign-up request triggers an extra refresh; other results
        // rely on onResume.
        if (requestCode == REQ_SING_UP_CODE && resultCode == 1) {
            getCheckStatus();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Tab switching hides and shows this fragment without resuming it, so showing it again
        // triggers a refresh here.
        if (!hidden) {
            getCheckStatus();
        }
    }

    // 注册页面刷新
    public void getCheckStatus() {
        user_id = UserManager.getInstance().getUnionUserId();
        int amusement_Id = amusementDetail.getId();
        // bindToLifecycle ties the subscription to the fragment's lifecycle. The request runs on
        // the IO scheduler and results are handled on the main thread.
        RestClient.getInstance().getAmusermentService().getOneActivity(amusement_Id, user_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(this.<InfoVote> bindToLifecycle()).subscribe(new Action1<InfoVote>() {

            @Override
            public void call(InfoVote infoVote) {
                // A nonzero errCode or missing tag leaves the detail and button unchanged; this
                // path never resets the joined flag to false.
                if (infoVote.getErrCode() == 0 && infoVote.getTag() != null) {
                    amusementDetail.setJoin(true);
                    // The server sends the check status as a string, so it is parsed before being
                    // stored on the shared detail object.
                    amusementDetail.setCheckStatus(Integer.parseInt(infoVote.getTag().getCheckStatus()));
                    // initView rebuilds the button and also reloads the WebView with the current
                    // URL on each successful refresh.
                    initView();
                }

            }

        }, new Action1<Throwable>() {

            @Override
            public void call(Throwable throwable) {
                // Failures are only logged; the button keeps its previous state.
                Logger.e("RetrofitError" + throwable.getMessage());
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
