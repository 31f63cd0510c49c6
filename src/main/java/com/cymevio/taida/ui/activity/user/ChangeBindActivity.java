/*
 * Screen for changing the bound phone: the user must first re-enter the account password, which is
 * checked by logging in again with the stored phone number. The click handler validates the input,
 * hashes the password with MD5 and passes it to the private login overload. On success the
 * returned user is stored, the hashed password is saved to preferences and the screen is replaced
 * by BindPhoneActivity. Touches outside the focused text field hide the soft keyboard.
 */
package com.cymevio.taida.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.galvino.library.util.CheckUtil;
import com.galvino.library.util.MD5Util;
import com.galvino.library.util.PreferencesUtil;
import com.galvino.library.util.ToastUtil;
import com.google.gson.JsonObject;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.BaseEntity;
import com.cymevio.taida.entity.user.User;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.common.BaseActivity;
import com.cymevio.taida.util.UserManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 更换绑定手机
 */
public class ChangeBindActivity extends BaseActivity {
    /**
     * Header views from the shared title bar; initWidget hides the sliding header and shows the
     * back button and title.
     */
    @Bind(R.id.common_title_text)
    TextView common_title_text;//标题
    @Bind(R.id.common_left_lLay)
    LinearLayout common_left_lLay;//左侧按钮
    @Bind(R.id.fragment_user_title_sliding_lLay)
    LinearLayout fragment_user_title_sliding_lLay;//头部LinearLayout

    /**
     * Password input; only its trimmed text is hashed and sent.
     */
    @Bind(R.id.tvPassword)
    EditText tvPassword;//密码
    @Bind(R.id.btNext)
    Button btNext;//下一步

    public static final String INTENT_PHONE = "intent_phone";
    /**
     * Phone number used for the login check, copied from ModificationDataActivity.UpdataPhone on
     * each click rather than passed through the intent.
     */
    private String phoneStr ;
    /**
     * Checks run in a fixed order and stop at the first failure: empty password, then empty phone,
     * then password shorter than 6 characters (for example "12345" is rejected, "123456" passes).
     */
    @OnClick(R.id.btNext)
    void CheckPassWord() {
        phoneStr = ModificationDataActivity.UpdataPhone;
        if(CheckUtil.isEmpty(tvPassword.getText().toString().trim())){
            ToastUtil.toast("密码输入不能为空！");
            return;
        }else if (CheckUtil.isEmpty(phoneStr)){
            ToastUtil.toast("手机号不能为空！");
            return;
        } else if(tvPassword.getText().length()<6){
            ToastUtil.toast("密码不能显示6位") ;
            return;
        }

        // Only the MD5 hash of the password leaves this method; the same hash is what gets saved
        // on success.
        CheckPassWord(phoneStr, MD5Util.getMD5String(tvPassword.getText()
                .toString().trim()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_bind_phone);
    }

    @Override
    protected void initHeader() {
        super.initHeader();
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // Hides the sliding header so only the plain title bar with back button shows.
        fragment_user_title_sliding_lLay.setVisibility(View.GONE);
        common_left_lLay.setVisibility(View.VISIBLE);
        common_title_text.setVisibility(View.VISIBLE);
        common_title_text.setText("更改绑定手机");
        common_left_lLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Confirms the password by posting a login with the phone and hashed password; the screen only
     * moves on if the server reports success.
     */
    private void CheckPassWord(final String phoneStr, final String passWord) {
        //登录
        RestClient.getInstance().getUserInfoService().postLogin(phoneStr, passWord, new JsonObject(), new Callback<BaseEntity<User>>() {
            @Override
            public void success(BaseEntity<User> baseEntity, Response response) {
                // A null entity or missing success flag falls through with no toast and no
                // navigation.
                if (!CheckUtil.isEmpty(baseEntity) && !CheckUtil.isEmpty(baseEntity.success)) {
                    if (baseEntity.success) {
                        User user = baseEntity.tag;
                        if (user != null) {
                            // Replaces the current session with the freshly returned user and
                            // token; if tag is null the session is left as it was but navigation
                            // still proceeds.
                            UserManager.getInstance().login(user, user.token, false);
                        }
                        Intent intent = new Intent(ChangeBindActivity.this,BindPhoneActivity.class);
                        // Stores the hashed password under "password" so a later step can reuse
                        // it.
                        PreferencesUtil.putPreferences("password",passWord);
                        startActivity(intent);
                        // Finishing here keeps back navigation from returning to the password
                        // check.
                        finish();
                    } else {
                        ToastUtil.toast(baseEntity.message);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Network or conversion failures are only logged; the user sees no message.
                Log.d("error==",error+"");
            }
        });
    }

    /**
     * On each finger-down, hides the keyboard if the touch lands outside the currently focused
     * EditText; the event is always passed on afterwards so normal handling is unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            View view = getCurrentFocus();
            if (isHideInput(view, event)) {
                HideSoftInput(view.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Compares the touch point against the focused view's rectangle in window coordinates.
     * Example: an EditText at left 20, top 100, 300 wide and 50 high spans x 20..320, y 100..150;
     * a touch at (150, 120) returns false, one at (150, 200) returns true. The bounds are strict,
     * so a touch exactly on an edge counts as outside.
     */
    private boolean isHideInput(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditText上，和用户用轨迹球选择其他的焦点
        return false;
    }

    /**
     * A null token means no focused window to detach from, so nothing is done; HIDE_NOT_ALWAYS
     * hides the keyboard unless it was shown explicitly.
     */
    private void HideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
