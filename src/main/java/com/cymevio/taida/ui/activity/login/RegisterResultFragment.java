/*
 * Final registration step: the user enters and confirms a password, which is checked locally,
 * MD5-hashed and sent with the phone number and verification code from the fragment arguments to
 * the register service. The request runs on an IO thread and its result returns on the main
 * thread, where success logs the user in and closes the host activity, while failure shows a
 * toast. Views are bound in initWidget before any click can reach doFinish.
 */
package com.cymevio.taida.ui.activity.login;

import android.content.Context;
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
import com.cymevio.taida.entity.LoginEntity;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.common.BaseFragment;
import com.cymevio.taida.ui.view.WaitProgressDialog;
import com.cymevio.taida.util.UserManager;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.regex.Pattern;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RegisterResultFragment extends BaseFragment {

  @Bind(R.id.btFinish) Button btFinish;
  @Bind(R.id.tvNewPassword) EditText tvNewPassword;
  @Bind(R.id.tvConfirmPassword) EditText tvConfirmPassword;

  /**
   * Once created, later newInstance calls return this same fragment, so arguments set on it
   * earlier stay in place.
   */
  public static RegisterResultFragment instance;

  public static RegisterResultFragment newInstance() {
    if (instance == null) {
      instance = new RegisterResultFragment();
    }
    return instance;
  }

  @Override public View onLibraryCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_register_confirm, null);
  }

  @Override public void initWidget(View rootView) {
    super.initWidget(rootView);
    ButterKnife.bind(this, rootView);
    // Binding must come first, since btFinish is null until ButterKnife sets it.
    btFinish.setOnClickListener(view -> doFinish());
  }


  private void doFinish() {
    final String newPassword = tvNewPassword.getText().toString();
    final String confirmPassword = tvConfirmPassword.getText().toString();

    if (!TextUtils.equals(newPassword, confirmPassword)) {
      Toast.makeText(getActivity(), "密码不一致，请核对！", Toast.LENGTH_SHORT).show();
      return;
    }

    // Pattern.matches requires the whole input to match, so the pattern acts as fully anchored:
    // "abc123" passes, while "abc12" (5 characters) and "abc_123" fail.
    String passwordRule = "^[0-9a-zA-Z]{6,16}";
    boolean isRuleValid = Pattern.matches(passwordRule, newPassword);
    if (!isRuleValid) {
      Toast.makeText(getActivity(), "密码必须为6-16位字母或数字！", Toast.LENGTH_SHORT).show();
      return;
    }

    if (getActivity().getCurrentFocus() != null) {
      ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
              .hideSoftInputFromWindow(tvNewPassword.getWindowToken(), 0);
    }

    WaitProgressDialog.showProgressBar(null, false);
    // Reads the arguments bundle, so "phone_number" and "verify_code" must be set on the fragment
    // before the button is pressed.
    String mobile = getArguments().getString("phone_number");

    String md5Password = MD5Util.getMD5String(newPassword);
    String verifyCode = getArguments().getString("verify_code");
    // The hashed password, not the typed one, is sent; results are delivered on the main thread so
    // both handlers can update the UI.
    RestClient.getInstance().getUserService().register(mobile, md5Password, verifyCode,new HashMap<String, String>())
        .subscribeOn(Schedulers.io())
        .compose(bindToLifecycle())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(baseEntity -> {handleRequestRegister(baseEntity);},
            throwable -> handleError(throwable));
  }

  final void handleRequestRegister(BaseEntity<LoginEntity> response) {
    WaitProgressDialog.dismissProgressBar();
    // An errCode of 0 means success; any other value shows the server's message and keeps the form
    // open.
    if (response.errCode != 0) {
      Toast.makeText(getActivity(), response.message, Toast.LENGTH_SHORT).show();
      return;
    } else {
      LoginEntity entity = response.tag;
      boolean autologin = false;
      UserManager.getInstance().login(entity, entity.token, autologin);
      getActivity().finish();
    }
  }

  final void handleError(Throwable throwable) {
    Logger.d(Log.getStackTraceString(throwable));
    WaitProgressDialog.dismissProgressBar();
    Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
  }

  @Override public void onResume() {
    super.onResume();
    ((LoginActivity) activity).setHeadTitle("注册");
    ((LoginActivity) activity).setBackListener(
        (view -> getFragmentManager().beginTransaction().replace(R.id.flLogin, RegisterFragment.newInstance()).commit()));
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
  }
}
