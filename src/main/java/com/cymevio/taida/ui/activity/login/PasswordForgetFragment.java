/*
 * Runs the first step of a password reset. The user enters an 11-character phone number and asks
 * for an SMS code; the server checks the code, and if it passes the screen moves to
 * PasswordResetFragment. doPostVerify first asks the server whether the number is registered and
 * chains a code request only if it is. doNextStep sends the number and code for checking. Both
 * paths open a progress dialog that the matching handler or handleError closes. A successful code
 * request starts a 120-second button countdown on mHandler, whose pending callbacks onDestroy
 * removes.
 */
package com.cymevio.taida.ui.activity.login;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cymevio.taida.R;
import com.cymevio.taida.entity.BaseEntity;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.common.BaseFragment;
import com.cymevio.taida.ui.view.WaitProgressDialog;
import com.orhanobut.logger.Logger;

import java.util.HashMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PasswordForgetFragment extends BaseFragment {

    /**
     * newInstance stores the fragment here, so every call returns this same object once it exists.
     */
    public static PasswordForgetFragment instance = null;

    @Bind(R.id.btNext)
    Button      btNext;
    @Bind(R.id.btVerify)
    Button      btVerify;
    @Bind(R.id.tvPhone)
    EditText    tvPhone;

    @Bind(R.id.tvVerify)
    EditText    tvVerify;



    /**
     * Seconds left before the code can be sent again; the countdown puts it back to 120 when it
     * reaches zero.
     */
    int mCountDown = 120;
   
    Handler mHandler = new Handler();
    String verifyCode;
    String mPhoneNumber;

    //倒计时
    private Runnable mCountDownRunnable= new Runnable() {
        @Override
        public void run() {
            // Each run counts down before it checks. Starting from 120, the first run shows 119s
            // and re-posts itself one second later. The run that reaches 0 restores the label and
            // makes the button clickable again, about 119 seconds after the first post.
            mCountDown--;
            if (mCountDown > 0) {
                btVerify.setClickable(false);
                btVerify.setText("重新发送验证码" + mCountDown + "s");
                mHandler.postDelayed(this, 1000);
            } else {
                mCountDown = 120;
                btVerify.setText("发送验证码");
                btVerify.setClickable(true);
            }
        }
    };



    public static PasswordForgetFragment newInstance() {
        if (null == instance) {
            instance = new PasswordForgetFragment();
        }
        return instance;
    }

    @Override
    public View onLibraryCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forget_password,null);
        return view;
    }

    @Override
    public void initWidget(View rootView) {
        super.initWidget(rootView);
        // Binding has to come before the listeners below, because the view fields are null until
        // then.
        ButterKnife.bind(this,rootView);

        btNext.setOnClickListener(v -> doNextStep());
        btVerify.setOnClickListener(v -> doPostVerify());

    }

    private void doPostVerify() {
        mPhoneNumber = tvPhone.getText().toString();
        // Any non-empty text of exactly 11 characters passes; anything else shows a toast and no
        // request is sent.
        if (TextUtils.isEmpty(mPhoneNumber) || mPhoneNumber.length() != 11) {
            Toast.makeText(getActivity(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }

        WaitProgressDialog.showProgressBar(null, false);
        RestClient.getInstance().getUserService()
                .validateMobile(mPhoneNumber, new HashMap<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .flatMap(entity -> {
                    // An errCode of 0 from validateMobile is treated as an unregistered number.
                    // Returning an empty Observable means handleRequestVerifyCode never runs, so
                    // the dialog has to be dismissed here. Any other code chains the getVerifyCode
                    // request.
                    if (entity.errCode == 0) {
                        //手机号未注册
                        WaitProgressDialog.dismissProgressBar();
                        Toast.makeText(getActivity(),"该手机号尚未注册，请先注册",Toast.LENGTH_SHORT).show();
                        return Observable.empty();
                    }
                    return RestClient.getInstance().getUserService().getVerifyCode(mPhoneNumber, new HashMap<>());
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> handleRequestVerifyCode(entity),
                        throwable -> handleError(throwable));

    }

    /**
     * 校验验证码后进入重置密码
     */
    private void doNextStep() {
        verifyCode = tvVerify.getText().toString();
        mPhoneNumber = tvPhone.getText().toString();

        // The code is checked before the phone number, so an empty code is reported first.
        if (TextUtils.isEmpty(verifyCode)) {
            Toast.makeText(getActivity(), "验证码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(mPhoneNumber) || mPhoneNumber.length() != 11) {
            Toast.makeText(getActivity(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        WaitProgressDialog.showProgressBar(null, false);

        RestClient.getInstance().getUserService()
                .checkVerifyCode(mPhoneNumber, verifyCode, new HashMap<>())
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> handleRequestCheckVerifyCode(entity),
                        throwable -> handleError(throwable));
    }

    /**
     * 发送验证码
     */
    final void handleRequestVerifyCode(BaseEntity entity) {
        WaitProgressDialog.dismissProgressBar();
        // A nonzero errCode shows the server's message. Otherwise a success toast appears and the
        // countdown starts, which also locks btVerify.
        getActivity().runOnUiThread(() -> {
            if (entity.errCode != 0) {
                Toast.makeText(getActivity(), entity.message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "短信下发成功", Toast.LENGTH_SHORT).show();
                mHandler.post(mCountDownRunnable);
            }
        });

    }


    /**
     * 校验验证码
     */
    final void handleRequestCheckVerifyCode(BaseEntity entity) {
        WaitProgressDialog.dismissProgressBar();
        if (entity.errCode != 0) {
            Toast.makeText(getActivity(), entity.message, Toast.LENGTH_SHORT).show();
        } else {
            //跳转到修改密码界面
            PasswordResetFragment passwordResetFragment = PasswordResetFragment.newInstance();
            // PasswordResetFragment receives the checked code and number under these two keys,
            // then replaces this fragment in the flLogin container.
            Bundle bundle = new Bundle();
            bundle.putString("verify_code",verifyCode);
            bundle.putString("phone_number",mPhoneNumber);

            passwordResetFragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.flLogin, passwordResetFragment).commit();
        }

    }



    final void handleError(Throwable throwable) {
        // Both request chains use this for any failure: it logs the stack trace, closes the dialog
        // and shows a generic network-error toast.
        Logger.d(Log.getStackTraceString(throwable));
        WaitProgressDialog.dismissProgressBar();
        Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
    }




    @Override
    public void onResume() {
        super.onResume();
        ((LoginActivity) activity).setHeadTitle("忘记密码");
        ((LoginActivity) activity).setBackListener(view -> {
            LoginFragment loginFragment = LoginFragment.newInstance();
            getFragmentManager().beginTransaction().replace(R.id.flLogin, loginFragment).commit();
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback, including a running countdown that would
        // otherwise keep updating btVerify.
        mHandler.removeCallbacksAndMessages(null);

    }
}
