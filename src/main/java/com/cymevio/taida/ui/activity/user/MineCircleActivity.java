/*
 * Shows the signed-in user's follow, fan and topic counts and opens the lists behind them.
 * initWidget first fills the three counters from the launching intent's extras; onResume then
 * replaces them with counts fetched for the union user id, or opens LoginActivity when no id is
 * stored. Each tap handler validates the session token on an IO thread, takes the result on the
 * main thread bound to the activity lifecycle, and opens its screen only when errCode is 0. Any
 * other code sends the user to login, and a request error shows a network toast.
 */
package com.cymevio.taida.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.galvino.library.util.CheckUtil;
import com.galvino.library.util.ToastUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.user.UserInfoCount;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.activity.login.LoginActivity;
import com.cymevio.taida.ui.common.BaseActivity;
import com.cymevio.taida.util.UserManager;
import com.orhanobut.logger.Logger;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MineCircleActivity extends BaseActivity {
    /**
     * Callers put the three counts under these keys as strings; initWidget reads all three.
     */
    public static final String INTENT_FAN_COUNT = "intent_fan_count";
    public static final String INTENT_ATTENT_COUNT = "intent_attent_count";
    public static final String INTENT_TOPIC_COUNT = "intent_topic_count";
    /**
     * The "0" defaults are replaced in initWidget by the extras' values.
     */
    private String attentionCount="0";
    private String fansCount="0";
    private String newsCount="0";
    @Bind(R.id.activity_mine_circle_recent_lLay)
    LinearLayout activity_mine_circle_recent_lLay;
    @OnClick(R.id.activity_mine_circle_recent_lLay)
    protected void RecentIntent() {
        // The token check sends an empty parameter map; bindToLifecycle drops the response if the
        // activity's lifecycle ends first, so no screen starts from a destroyed activity.
        RestClient.getInstance().getUserService()
                .checkToken(new HashMap<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(entity -> {
                    // errCode 0 means the session is valid; the user id goes to RecentNewsActivity
                    // under the "userId" key.
                    if (entity.errCode == 0) {
                        Intent intent=new Intent(MineCircleActivity.this, RecentNewsActivity.class);
                        intent.putExtra("userId", UserManager.getInstance().getUnionUserId());
                        startActivity(intent);
                    } else {
                        // Any nonzero code shows "please log in again" and opens login while this
                        // screen stays on the back stack.
                        ToastUtil.toast("请重新登录");
                        startActivity(new Intent(MineCircleActivity.this, LoginActivity.class));
                    }
                }, (e) -> {
                    // Request errors are logged with their stack trace and shown as a short
                    // "network error" toast.
                    Logger.d(Log.getStackTraceString(e));
                    Toast.makeText(MineCircleActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                });
    }
    @Bind(R.id.activity_mine_circle_recent)
    TextView activity_mine_circle_recent;
    @Bind(R.id.activity_mine_circle_attention)
    LinearLayout activity_mine_circle_attention;
    @OnClick(R.id.activity_mine_circle_attention)
    protected void AttentionIntent() {
        RestClient.getInstance().getUserService()
                .checkToken(new HashMap<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(entity -> {
                    if (entity.errCode == 0) {
                        Intent intent = new Intent(MineCircleActivity.this, AttentionActivity.class);
                        // Follows and fans share AttentionActivity; the "intent_type" label ("my
                        // follows" here) picks the list, and the user id travels under
                        // "intent_entity".
                        intent.putExtra("intent_type","我的关注");
                        intent.putExtra("intent_entity",UserManager.getInstance().getUnionUserId());
                        startActivity(intent);
                    } else {
                        ToastUtil.toast("请重新登录");
                        startActivity(new Intent(MineCircleActivity.this, LoginActivity.class));
                    }
                }, (e) -> {
                    Logger.d(Log.getStackTraceString(e));
                    Toast.makeText(MineCircleActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                });
    }
    @Bind(R.id.activity_mine_circle_attention_num)
    TextView activity_mine_circle_attention_num;
    @Bind(R.id.activity_mine_circle_fans)
    LinearLayout activity_mine_circle_fans;
    @OnClick(R.id.activity_mine_circle_fans)
    protected void FansIntent() {
        RestClient.getInstance().getUserService()
                .checkToken(new HashMap<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(entity -> {
                    if (entity.errCode == 0) {
                        Intent intent=new Intent(MineCircleActivity.this, AttentionActivity.class);
                        // Same flow as AttentionIntent, but the "my fans" label selects the fan
                        // list.
                        intent.putExtra("intent_type","我的粉丝");
                        intent.putExtra("intent_entity",UserManager.getInstance().getUnionUserId());
                        startActivity(intent);
                    } else {
                        ToastUtil.toast("请重新登录");
                        startActivity(new Intent(MineCircleActivity.this, LoginActivity.class));
                    }
                }, (e) -> {
                    Logger.d(Log.getStackTraceString(e));
                    Toast.makeText(MineCircleActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                });
    }
    @Bind(R.id.activity_mine_circle_fans_num)
    TextView activity_mine_circle_fans_num;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_circle);
    }
    @Override
    protected void initHeader() {
        super.initHeader();
        // Title reads "My circle"; the left "Back" button finishes this activity.
        setCommonTitle("我的圈子");
        setCommonLeft(R.drawable.common_back_selector, "返回", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    @Override
    protected void initWidget() {
        super.initWidget();
        attentionCount=getIntent().getExtras().getString(INTENT_ATTENT_COUNT);
        fansCount=getIntent().getExtras().getString(INTENT_FAN_COUNT);
        newsCount=getIntent().getExtras().getString(INTENT_TOPIC_COUNT);
        // Text is shown exactly as passed, e.g. an extra of "12" displays "12", until getData
        // overwrites it.
        activity_mine_circle_attention_num.setText(attentionCount);
        activity_mine_circle_fans_num.setText(fansCount);
        activity_mine_circle_recent.setText(newsCount);
    }
    @Override
    protected void setWidgetState() {
        super.setWidgetState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the screen, so counts refresh after visiting the follow or
        // fan lists; with no stored id, login opens instead and no request is made.
        if (CheckUtil.isEmpty(UserManager.getInstance().getUnionUserId())) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            getData(UserManager.getInstance().getUnionUserId());
        }
    }

    private void getData(String id) {
        // The counts request uses a callback rather than the Rx chain, so it is not bound to the
        // lifecycle.
        RestClient.getInstance().getUserInfoService().getUserInfo(id, new Callback<UserInfoCount>() {
            @Override
            public void success(UserInfoCount userInfoCount, Response response) {
                // An empty response leaves the previous counts on screen; otherwise each number is
                // turned into text by appending "", e.g. 5 becomes "5".
                if(!CheckUtil.isEmpty(userInfoCount)){
                    activity_mine_circle_attention_num.setText(userInfoCount.tag.attentionCount+"");
                    activity_mine_circle_fans_num.setText(userInfoCount.tag.fansCount+"");
                    activity_mine_circle_recent.setText(userInfoCount.tag.topicCount+"");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the counts from the extras or the last load remain and a "load
                // failed" toast appears.
                ToastUtil.toast("加载失败");
            }
        });
    }

}
