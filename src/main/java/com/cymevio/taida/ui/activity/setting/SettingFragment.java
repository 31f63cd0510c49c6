/*
 * Builds the settings screen, with logout, the app version, about and recommendation web pages,
 * cache clearing, feedback and a push toggle. initWidget binds the views through ButterKnife and
 * attaches the click handlers. Logout first asks for confirmation and then sends a server request,
 * and the stored user is cleared whatever the result. onResume shows or hides the logout button by
 * login state and registers with EventBus, onPause unregisters, and a LogoutEvent updates the
 * button again in between. newInstance hands out one shared fragment held in a static field.
 */
package com.cymevio.taida.ui.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cymevio.taida.R;
import com.cymevio.taida.config.ClubApp;
import com.cymevio.taida.config.ClubConfig;
import com.cymevio.taida.entity.BaseEntity;
import com.cymevio.taida.eventbus.LogoutEvent;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.common.BaseFragment;
import com.cymevio.taida.ui.common.BaseWebViewActivity;
import com.cymevio.taida.ui.view.WaitProgressDialog;
import com.cymevio.taida.util.DataCleanManager;
import com.cymevio.taida.util.UserManager;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import tv.tok.TokTv;

/**
 * 设置
 */
public class SettingFragment extends BaseFragment {

    @Bind(R.id.btLogout)
    Button btLogout;
    @Bind(R.id.rlAboutUs)
    RelativeLayout rlAboutUs;
    @Bind(R.id.rlRecommend)
    RelativeLayout rlRecommend;
    @Bind(R.id.rlCache)
    RelativeLayout rlCache;
    @Bind(R.id.rlAdvice)
    RelativeLayout rlAdvice;
    @Bind(R.id.tvVersion)
    TextView tvVersion;
    @Bind(R.id.tbPush)
    ToggleButton tbPush;


    /**
     * Set on the first newInstance call and reused afterwards, since nothing here resets it.
     */
    public static SettingFragment instance;

    public static SettingFragment newInstance() {
        if (instance == null) {
            instance = new SettingFragment();
        }
        return instance;
    }

    @Override
    public View onLibraryCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent passed, the root view is inflated without layout parameters from the
        // container.
        View view = inflater.inflate(R.layout.fragment_setting, null);
        return view;
    }

    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        ButterKnife.bind(this, view);
        tvVersion.setText("当前版本: " + ClubApp.versionName.substring(0, 5));
        btLogout.setOnClickListener(v -> {
            AlertDialog.Builder buiLogout = new AlertDialog.Builder(getActivity());
            buiLogout.setMessage("退出登录后，将无法使用用户中心、数据年份选择，圈子发帖回复等功能，确认退出吗？");
            buiLogout.setTitle("提示");
            // The positive button is the cancel choice and the negative button confirms; only
            // confirming calls doLogout.
            buiLogout.setPositiveButton("取消", (dialog, which) -> dialog.dismiss());
            buiLogout.setNegativeButton("确定", (dialog, which) -> {
                //请求服务器注销
                doLogout();
                dialog.dismiss();
            });
            AlertDialog dialog = buiLogout.create();
            dialog.show();
        });

        rlAboutUs.setOnClickListener(v -> goWebView("关于我们", ClubConfig.URL_ABOUT_US));

        rlRecommend.setOnClickListener(v -> goWebView("应用推荐", ClubConfig.URL_RECOMMEND));

        rlCache.setOnClickListener(v -> clearCache());

        rlAdvice.setOnClickListener(v -> startActivity(new Intent(getActivity(), AdviceActivity.class)));

        // The toggle starts from the stored push preference, and each change is written straight
        // back to UserManager.
        tbPush.setChecked(UserManager.getInstance().getIsPush());
        tbPush.setOnCheckedChangeListener((buttonView, isChecked) -> {
            UserManager.getInstance().saveIsPush(isChecked);
        });

    }

    private void clearCache() {

        WaitProgressDialog.showProgressBar("缓存清理中", false);
        // Taken on the main thread: the fragment may be detached before the worker finishes.
        final Activity host = getActivity();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread; dismissing the dialog and showing the toast are
                // posted back to the UI thread of the captured activity.
                DataCleanManager.clearAllCache(host);
                host.runOnUiThread(() -> {
                    WaitProgressDialog.dismissProgressBar();
                    Toast.makeText(host, "缓存清理完毕", Toast.LENGTH_SHORT).show();
                });
            }
        });
        thread.start();

    }

    private void goWebView(String title, String url) {
        Intent intent = new Intent(getActivity(), BaseWebViewActivity.class);
        intent.putExtra("web_title", title);
        intent.putExtra("web_url", url);
        getActivity().startActivity(intent);
    }

    private void doLogout() {
        WaitProgressDialog.showProgressBar(null, false);
        // The logout request is sent with an empty parameter map.
        Map<String, String> map = new HashMap<String, String>();
        RestClient.getInstance().getUserService()
                .logout(map)
                .subscribeOn(Schedulers.io())
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mRegisterResponse -> handleLogoutRequest(mRegisterResponse),
                        throwable -> handleError(throwable));
    }

    final void handleLogoutRequest(BaseEntity entity) {
        WaitProgressDialog.dismissProgressBar();
        // errCode 0 counts as success. The local user and the TokTv identity are cleared, and a
        // NotLogin broadcast is sent through activity, a field inherited from BaseFragment.
        if (entity.errCode == 0) {
            UserManager.getInstance().logout();
            TokTv.clearUserIdentity("access_token");
            Toast.makeText(getActivity(), "注销成功", Toast.LENGTH_SHORT).show();

            Intent intent = new Intent();
            intent.setAction("NotLogin");
            activity.sendBroadcast(intent);


        } else {

            // For any other errCode the local login is still cleared, but only the server's
            // message is shown, with no broadcast and no TokTv reset.
            UserManager.getInstance().logout();
            Toast.makeText(getActivity(), entity.message, Toast.LENGTH_SHORT).show();
        }
    }

    final void handleError(Throwable e) {
        Logger.d(Log.getStackTraceString(e));
        WaitProgressDialog.dismissProgressBar();
        Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
    }


    private void setLogoutButton(boolean show) {
        //根据用户的登陆状态，更新登出的状态
        if (show) {
            btLogout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the button but keeps its space in the layout.
            btLogout.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        setLogoutButton(UserManager.getInstance().isLogined());
        // EventBus rejects a second registration of the same subscriber, so this check keeps a
        // repeated onResume from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * EventBus calls this by its method name while the fragment is registered, between onResume
     * and onPause. It reads the login state again instead of using anything in the event.
     */
    public void onEvent(LogoutEvent logoutEvent) {
        //根据用户的登陆状态，更新登出的状态
        setLogoutButton(UserManager.getInstance().isLogined());
    }

}
