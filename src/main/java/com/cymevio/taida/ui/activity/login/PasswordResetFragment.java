/*
 * Handles the set-new-password screen: the user types a password twice, it is checked locally, and
 * its MD5 hash is sent to the user service's resetPassword call together with the phone number and
 * verification code taken from the fragment arguments. The response is handled on the main thread.
 * Success replaces the login container with LoginFragment, while a server error code or a network
 * failure shows a toast. onResume sets the host LoginActivity's title and points its back button
 * at PasswordForgetFragment.
 */
package com.cymevio.taida.ui.activity.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galvino.library.util.MD5Util;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.BaseEntity;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.common.BaseFragment;
import com.cymevio.taida.ui.view.WaitProgressDialog;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.regex.Pattern;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PasswordResetFragment extends BaseFragment {

    @Bind(R.id.btFinish)
    Button btFinish;
    @Bind(R.id.tvNewPassword)
    EditText tvNewPassword;
    @Bind(R.id.tvConfirmPassword)
    EditText tvConfirmPassword;


    /**
     * Static cache, so every call to newInstance after the first returns the same fragment,
     * carrying over its arguments and fields.
     */
    public static PasswordResetFragment instance;

    public PasswordResetFragment() {
        // Required empty public constructor
    }

    public static PasswordResetFragment newInstance() {
        if (instance == null) {
            instance = new PasswordResetFragment();
        }
        return instance;
    }

    @Override
    public View onLibraryCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reset_password,null);
    }

    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);
        // Must run before the listener is set, because btFinish stays null until the views are
        // bound.
        ButterKnife.bind(this,parentView);
        btFinish.setOnClickListener(v -> doFinish());
    }

    private void doFinish() {
        String newPassword = tvNewPassword.getText().toString();
        String comfirm = tvConfirmPassword.getText().toString();

        // The mismatch check runs before the format check, so a mismatch is reported even when
        // both entries are also invalid.
        if (!TextUtils.equals(newPassword,comfirm)) {
            Toast.makeText(getActivity(),"密码不一致，请核对！",Toast.LENGTH_SHORT).show();
            return;
        }
        // Pattern.matches needs the whole string to match, so only 6 to 16 ASCII letters or digits
        // pass: "abc123" passes, "abc12" (5 characters) fails, and "abc-123" fails.
        String regex = "^[0-9a-zA-Z]{6,16}";
        if (!Pattern.matches(regex, newPassword)) {
            Toast.makeText(getActivity(),"密码必须为6-16位字母或数字！",Toast.LENGTH_SHORT).show();
            return;
        }

        // The keyboard is hidden only when some view has focus, using the window token of the
        // new-password field.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(tvNewPassword.getWindowToken(), 0);
        }

        // The dialog opened here is closed by both handleRequestRegister and handleError.
        WaitProgressDialog.showProgressBar(null,false);
        // The arguments must hold "phone_number" and "verify_code" before this runs, and only the
        // MD5 hash of the password is sent.
        RestClient.getInstance().getUserService().resetPassword(getArguments().getString("phone_number"), MD5Util.getMD5String(newPassword), getArguments().getString("verify_code"),new HashMap<>())
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseEntity -> handleRequestRegister(baseEntity), throwable -> handleError(throwable));

    }

    final void handleRequestRegister(BaseEntity baseEntity) {
        WaitProgressDialog.dismissProgressBar();
        // An errCode of 0 means success, and any other value shows the server's message and keeps
        // the user on this screen.
        if (baseEntity.errCode != 0) {
            Toast.makeText(getActivity(), baseEntity.message, Toast.LENGTH_SHORT).show();
        } else {
            getFragmentManager().beginTransaction().replace(R.id.flLogin, LoginFragment.newInstance()).commit();
        }
    }

    /**
     * Logs the full stack trace and shows the same generic network-error toast for every kind of
     * failure.
     */
    final void handleError(Throwable throwable) {
        Logger.d(Log.getStackTraceString(throwable));
        WaitProgressDialog.dismissProgressBar();
        Toast.makeText(getActivity(),"网络错误",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((LoginActivity)activity).setHeadTitle("重置密码");
        ((LoginActivity)activity).setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back from this screen returns to the forgot-password step, not to the login
                // screen.
                getFragmentManager().beginTransaction().replace(R.id.flLogin, PasswordForgetFragment.newInstance()).commit();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
