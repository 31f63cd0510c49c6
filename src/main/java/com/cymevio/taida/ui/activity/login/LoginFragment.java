/*
 * Shows the username and password login form and drives the sign-in sequence. A password login
 * sends the name with an MD5 hash of the password. On success it stores the user through
 * UserManager, asks for user info and then calls ChangeUserId. A non-empty reply from ChangeUserId
 * broadcasts "LoginSuccess", posts a LoginEvent and finishes the activity. The fragment registers
 * with EventBus in onResume, so a LoginEvent posted from anywhere also closes the activity through
 * onEvent. The register and forgot-password links swap this fragment out of R.id.flLogin.
 */
package com.cymevio.taida.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galvino.library.util.CheckUtil;
import com.galvino.library.util.MD5Util;
import com.galvino.library.util.ToastUtil;
import com.google.gson.JsonObject;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.BaseEntity;
import com.cymevio.taida.entity.user.User;
import com.cymevio.taida.entity.user.UserInfoCount;
import com.cymevio.taida.eventbus.LoginEvent;
import com.cymevio.taida.eventbus.NewReadCounts;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.common.BaseFragment;
import com.cymevio.taida.ui.view.WaitProgressDialog;
import com.cymevio.taida.util.UserManager;
import com.cymevio.taida.wxapi.WXApiConnector;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import tv.tok.TokTv;

public class LoginFragment extends BaseFragment {

    @Bind(R.id.tvForget)
    TextView tvForget;

    @Bind(R.id.tvRegister)
    TextView tvRegister;

    @Bind(R.id.etUserName)
    EditText etUserName;

    @Bind(R.id.etPassword)
    EditText etPassword;

    @Bind(R.id.btLogin)
    Button btLogin;

    @Bind(R.id.btLoginOther)
    Button btLoginOther;
    /**
     * Overwritten on every newInstance call, so it refers to the most recently created fragment.
     */
    public static LoginFragment instance;

    public static LoginFragment newInstance() {
        instance = new LoginFragment();
        return instance;
    }

    @Override
    public View onLibraryCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating with a null parent means the layout's root is not given layout params from the
        // container.
        return inflater.inflate(R.layout.fragment_login, null);
    }

    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        // Must run before the listeners below, because the widget fields stay null until
        // ButterKnife assigns them.
        ButterKnife.bind(this, view);
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No back-stack entry is added, so popping the back stack does not bring this form
                // back.
                getFragmentManager().beginTransaction().replace(R.id.flLogin, RegisterFragment.newInstance()).commit();
            }
        });
        tvForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction().replace(R.id.flLogin, PasswordForgetFragment.newInstance()).commit();
            }
        });

        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });

        btLoginOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLoginByThirdPart();
            }
        });

    }

    /**
     * 微信登第三方录
     */
    private void doLoginByThirdPart() {
        // Stops with a toast when the WeChat client is missing; otherwise it hands the request to
        // WXApiConnector, and the result is not handled in this method.
        if (!WXApiConnector.getInstance().isWXInstalled()) {
            Toast.makeText(getActivity(), "设备上无微信客户端！", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(getActivity(), "正在向微信发起登录请求", Toast.LENGTH_SHORT).show();
        WXApiConnector.getInstance().login();

    }

    private void doLogin() {
        final String userName = etUserName.getText().toString();
        final String mPassword = etPassword.getText().toString();

        // An empty name or password only shows a toast and sends no request. Whitespace-only input
        // passes, because TextUtils.isEmpty checks only length.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(mPassword)) {
            Toast.makeText(getActivity(), "用户名/密码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            WaitProgressDialog.showProgressBar("登录中", false);
            // The request runs on the io scheduler and its result is delivered on the main thread,
            // where the dialog and toasts are used. bindToLifecycle ties the subscription to the
            // fragment's lifecycle, and the third argument is an empty parameter map.
            RestClient.getInstance().getUserService().login(userName, MD5Util.getMD5String(mPassword), new HashMap<String, String>()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(this.<BaseEntity<User>>bindToLifecycle()).subscribe(new Action1<BaseEntity<User>>() {
                @Override
                public void call(BaseEntity<User> baseEntity) {
                    handleRequestLogin(baseEntity);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Log.e("throwable", "====================================" + throwable.getMessage() + "+++++" + throwable);
                    // Errors also go through handleError, so the progress dialog shown above is
                    // dismissed on both paths.
                    handleError(throwable);
                }
            });
        }
    }

    private void handleRequestLogin(BaseEntity<User> baseEntity) {
        WaitProgressDialog.dismissProgressBar();
        // Any non-zero errCode is a failure and the server message is shown as it is. errCode 0
        // with a null tag is also treated as a failure.
        if (baseEntity.errCode != 0) {
            //登录失败
            Toast.makeText(getActivity(), baseEntity.message, Toast.LENGTH_SHORT).show();
        } else {
            //登录成功
            final User user = baseEntity.tag;
            if (user != null) {
                // This must run before getData, because the union user id passed there is read
                // back from UserManager after this login.
                UserManager.getInstance().login(user, user.token, false);
                Toast.makeText(getActivity(), "登录成功！", Toast.LENGTH_SHORT).show();
                getData(UserManager.getInstance().getUnionUserId());
                // Passes the same token to TokTv as an "access_token" identity, then posts
                // NewReadCounts with a value of 1.
                TokTv.setUserIdentity("access_token", user.token);
                EventBus.getDefault().post(new NewReadCounts(1));
            } else {
                Toast.makeText(getActivity(), "登录失败，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 获取用户信息，之后不论成败都切换用户ID
     */
    private void getData(String unionUserId) {
        RestClient.getInstance().getUserInfoService().getUserInfo(unionUserId, new Callback<UserInfoCount>() {
            @Override
            public void success(UserInfoCount responseBean, Response response) {
                // The result of isEmpty is not used; success and failure both continue to
                // ChangeUserId with the same id.
                CheckUtil.isEmpty(responseBean);
                ChangeUserId(UserManager.getInstance().getUnionUserId());

            }

            @Override
            public void failure(RetrofitError retrofitError) {
                retrofitError.printStackTrace();
                ToastUtil.toast("获取个人信息失败");
                ChangeUserId(UserManager.getInstance().getUnionUserId());
            }
        });
    }

    /**
     * 切换用户ID，成功后广播登录成功并关闭页面
     */
    public void ChangeUserId(String id) {
        // Unlike the login request, no subscribeOn is set, so subscription starts on the calling
        // thread, while results come back on the main thread.
        RestClient.getInstance().getUserService().changeUserId(id).compose(this.<JsonObject>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<JsonObject>() {
            @Override
            public void call(JsonObject jsonObject) {
                // An empty reply ends with nothing visible: no toast, no broadcast, and the
                // activity stays open.
                if (!CheckUtil.isEmpty(jsonObject)) {
                    Toast.makeText(getActivity(), "登录成功！", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setAction("LoginSuccess");
                    activity.sendBroadcast(intent);
                    getActivity().finish();
                    // This fragment is itself registered for LoginEvent, so the post also reaches
                    // onEvent below while the registration lasts.
                    EventBus.getDefault().post(new LoginEvent());//通知登陆成功
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                ToastUtil.toast("网络错误");
            }
        });
    }

    private void handleError(Throwable e) {

        // Dismisses the progress dialog shown by doLogin, so the spinner does not stay up after a
        // failed request.
        Logger.d(android.util.Log.getStackTraceString(e));
        WaitProgressDialog.dismissProgressBar();
        Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        // Both casts below assume the host activity is a LoginActivity. The back button finishes
        // the whole activity instead of returning to an earlier fragment.
        super.onResume();
        ((LoginActivity) activity).setHeadTitle(" ");
        ((LoginActivity) activity).setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        // The check prevents a second registration when onResume runs again for the same fragment.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here pairs with the guarded register in onResume, so events stop once the
        // view is gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 收到登录事件后关闭页面
     */
    public void onEvent(LoginEvent event) {
        // Any LoginEvent that arrives while this fragment is registered closes the host activity.
        getActivity().finish();
    }

}
