/*
 * Runs the phone-verification step of registration. The send-code button first checks the phone
 * number with validateMobile, then requests an SMS code, and on success starts a 120-second
 * countdown that keeps the button disabled. The next button sends the typed phone number and code
 * to checkVerifyCode, and on success opens RegisterResultFragment with both values in its
 * arguments. verifyCode and mPhoneNumber are shared between the two flows and the result handlers,
 * and mHandler drives the countdown until the view or fragment is destroyed.
 */
package com.cymevio.taida.ui.activity.login;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cymevio.taida.R;
import com.cymevio.taida.entity.BaseEntity;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.common.BaseFragment;
import com.cymevio.taida.ui.view.WaitProgressDialog;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RegisterFragment extends BaseFragment {

    @Bind(R.id.btNext)
    Button btNext;
    @Bind(R.id.btVerify)
    TextView btVerify;
    @Bind(R.id.tvPhone)
    EditText tvPhone;
    @Bind(R.id.tvVerify)
    EditText tvVerify;

    /**
     * Set in doNextStep and read by handleRequestCheckVerifyCode to fill the next fragment's
     * arguments.
     */
    String verifyCode;
    String mPhoneNumber;

    /**
     * Seconds left on the resend countdown, with 120 as the resting value between countdowns.
     */
    int mCountDown = 120;

    /**
     * Created on the thread that constructs the fragment, so the countdown posts run on that
     * thread's looper.
     */
    Handler mHandler = new Handler();

    /**
     * Each run takes one second off first, so the button shows 119s down to 1s. The run that
     * reaches 0 resets the counter to 120 and enables the button, about 120 seconds after the
     * first post.
     */
    private Runnable mCountDownRunnable = new Runnable() {
        @Override
        public void run() {
            mCountDown --;
            if (mCountDown > 0) {
                btVerify.setClickable(false);
                btVerify.setText("重新发送验证码" + (mCountDown) + "s");
                mHandler.postDelayed(this, 1000);
            } else {
                mCountDown = 120;
                btVerify.setText("发送验证码");
                btVerify.setClickable(true);
            }
        }
    };

    /**
     * Static cache, so newInstance returns the same fragment after the first call, keeping its
     * countdown state and fields.
     */
    public static RegisterFragment instance;

    public RegisterFragment() {
        // Required empty public constructor
    }

    public static RegisterFragment newInstance() {
        if (instance == null) {
            instance = new RegisterFragment();
        }
        return instance;
    }

    @Override
    public View onLibraryCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register,null);
    }

    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);
        ButterKnife.bind(this,parentView);
        btNext.setOnClickListener(v -> doNextStep());
        // Both listeners depend on ButterKnife.bind above having filled the view fields.
        btVerify.setOnClickListener(v -> doPostVerify());
    }

    private void doNextStep() {
        verifyCode = tvVerify.getText().toString();
        mPhoneNumber = tvPhone.getText().toString();
        // The code is checked before the phone number, so an empty code is reported first even
        // when the phone number is also wrong.
        if (TextUtils.isEmpty(verifyCode)) {
            Toast.makeText(getActivity(),"验证码不能为空",Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the length is checked: any 11 characters pass, and "1380013800" (10 characters)
        // fails.
        if (TextUtils.isEmpty(mPhoneNumber) || mPhoneNumber.length() != 11) {
            Toast.makeText(getActivity(),"请输入正确的手机号",Toast.LENGTH_SHORT).show();
            return;
        }

        WaitProgressDialog.showProgressBar(null,false);
        // The response goes to handleRequestCheckVerifyCode on the main thread, and failures go to
        // handleError.
        RestClient.getInstance().getUserService().checkVerifyCode(mPhoneNumber,verifyCode,new HashMap<>())
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseEntity>() {
                    @Override
                    public void call(BaseEntity baseEntity) {
                        handleRequestCheckVerifyCode(baseEntity);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }
                });
    }

    /**
     * mPhoneNumber is overwritten here as well, so the number used by the later check is whatever
     * doNextStep reads at that time.
     */
    private void doPostVerify() {
        mPhoneNumber = tvPhone.getText().toString();
        if (TextUtils.isEmpty(mPhoneNumber) || mPhoneNumber.length() != 11) {
            Toast.makeText(getActivity(),"请输入正确的手机号",Toast.LENGTH_SHORT).show();
            return;
        }

        WaitProgressDialog.showProgressBar(null,false);
        // The SMS request is chained after the mobile-number check, so a code is asked for only
        // once validateMobile has answered.
        RestClient.getInstance().getUserService().validateMobile(mPhoneNumber,new HashMap<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .flatMap(baseEntity -> {
                    // Only an errCode of 0 leads on to getVerifyCode. For any other code, the
                    // dialog is closed and the server's message is shown directly inside this
                    // lambda.
                    if (baseEntity.errCode == 0) {
                        return RestClient.getInstance().getUserService().getVerifyCode(mPhoneNumber,new HashMap<>());
                    } else {
                        WaitProgressDialog.dismissProgressBar();
                        Toast.makeText(getActivity(), baseEntity.message,Toast.LENGTH_SHORT).show();
                    }
                    return null;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseEntity>() {
                    @Override
                    public void call(BaseEntity baseEntity) {
                        handleRequestVerifyCode(baseEntity);
                    }
                }, throwable -> handleError(throwable));
    }

    private void handleRequestVerifyCode(BaseEntity baseEntity) {
        WaitProgressDialog.dismissProgressBar();
        // The result is checked and shown inside a runnable posted to the activity's UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (baseEntity.errCode == 0) {
                    Toast.makeText(getActivity(),"短信下发成功", Toast.LENGTH_SHORT).show();
                    // Starts the countdown at once, and its first run shows 119s and disables the
                    // button.
                    mHandler.post(mCountDownRunnable);
                } else {
                    Toast.makeText(getActivity(), baseEntity.message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 处理验证码校验结果，校验通过后进入注册结果页
     */
    private void handleRequestCheckVerifyCode(BaseEntity baseEntity) {
        WaitProgressDialog.dismissProgressBar();
        if (baseEntity.errCode != 0) {
            Toast.makeText(getActivity(), baseEntity.message,Toast.LENGTH_SHORT).show();
        } else {
            // The keys "verify_code" and "phone_number" are the same names PasswordResetFragment
            // reads from its arguments.
            RegisterResultFragment fragment = RegisterResultFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putString("verify_code", verifyCode);
            bundle.putString("phone_number", mPhoneNumber);
            fragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.flLogin, fragment).commit();
        }
    }

    /**
     * Closes the dialog and shows one generic network-error toast for any failure from either
     * request chain.
     */
    private void handleError(Throwable throwable) {
        throwable.printStackTrace();
        WaitProgressDialog.dismissProgressBar();
        Toast.makeText(getActivity(), "网络错误",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((LoginActivity) activity).setHeadTitle("注册");
        ((LoginActivity) activity).setBackListener(v -> getFragmentManager().beginTransaction().replace(R.id.flLogin, LoginFragment.newInstance()).commit());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes any pending countdown posts so the runnable does not update btVerify after the
        // view is gone. The null token clears every callback and message on this handler.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the handler again when the fragment itself is destroyed, so no countdown post
        // outlives the fragment.
        mHandler.removeCallbacksAndMessages(null);
    }

}
