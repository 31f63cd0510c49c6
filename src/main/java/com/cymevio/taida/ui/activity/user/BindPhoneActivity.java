/*
 * Binds a phone number in two steps. First getVerify checks the typed number with the server and,
 * only if it is accepted, asks for an SMS code. Then OnNext sends the phone and code for checking;
 * on success it either opens BindPhPassWordActivity with both values or, in the change-phone case,
 * submits the change and returns to ModificationDataActivity. btVerify is shared by every step: it
 * stays disabled from the tap until an error or the end of the countdown, which mCountDownRunnable
 * drives through mHandler once a second. A touch outside the focused EditText also hides the soft
 * keyboard.
 */
package com.cymevio.taida.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.galvino.library.util.CheckUtil;
import com.galvino.library.util.PreferencesUtil;
import com.galvino.library.util.ToastUtil;
import com.google.gson.JsonObject;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.BaseEntity;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.common.BaseActivity;
import com.cymevio.taida.ui.view.WaitProgressDialog;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BindPhoneActivity extends BaseActivity {

    /**
     * These fields are filled by the view binder and are null after unbind. Every method below
     * assumes they are bound.
     */
    @Bind(R.id.fragment_user_title_sliding_lLay)
    LinearLayout fragment_user_title_sliding_lLay;
    @Bind(R.id.common_left_lLay)
    LinearLayout common_left_lLay;
    @Bind(R.id.common_title_text)
    TextView common_title_text;


    @Bind(R.id.btNext)
    Button btNext;
    @Bind(R.id.btVerify)
    Button btVerify;
    @Bind(R.id.tvPhone)
    EditText tvPhone;
    @Bind(R.id.tvVerify)
    EditText tvVerify;


    @OnClick(R.id.btVerify)
    void getVerify() {
        // The button is disabled before any check so a second tap cannot start a parallel request.
        // It is enabled again on empty input here, on a rejected number or code, in handleError,
        // or when the countdown ends.
        btVerify.setEnabled(false);
        //获取验证码
        if (!CheckUtil.isEmpty(tvPhone.getText().toString().trim())) {
            // The trimmed text is both checked and sent, so spaces typed around the number never
            // reach the server.
            getCheckPhone(tvPhone.getText().toString().trim());
        } else {
            btVerify.setEnabled(true);
            ToastUtil.toast("手机号不能为空！");
        }

    }

    @OnClick(R.id.btNext)
    void OnNext() {
        // The checks run in order, phone first and then code. Each failure shows a toast and
        // returns before any network call.
        if (CheckUtil.isEmpty(tvPhone.getText().toString().trim())) {
            ToastUtil.toast("手机号不能为空！");
            return;
        }
        if (CheckUtil.isEmpty(tvVerify.getText().toString().trim())) {
            ToastUtil.toast("验证码不能为空！");
            return;
        }
        //校验验证码
        getCheckVerify(tvPhone.getText().toString().trim(), tvVerify.getText().toString().trim());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
    }

    @Override
    protected void initHeader() {
        super.initHeader();
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // The shared title bar is reused here: its sliding layout is hidden and the back area and
        // title text are shown. Tapping back only finishes this screen.
        fragment_user_title_sliding_lLay.setVisibility(View.GONE);
        common_left_lLay.setVisibility(View.VISIBLE);
        common_title_text.setVisibility(View.VISIBLE);
        common_title_text.setText("绑定手机");

        common_left_lLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindPhoneActivity.this.finish();
            }
        });
    }

    /**
     * mCountDown is the number of seconds left before btVerify can resend, and it is reset to 120
     * after each run. With the first post it drops to 119 and shows "119s"; the run that takes it
     * from 1 to 0 restores the original label and enables the button. That gives 119 one-second
     * steps in all.
     */
    int mCountDown = 120;
    Handler mHandler = new Handler();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null token removes every pending post on mHandler, including a countdown step, so no
        // runnable touches btVerify after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    private Runnable mCountDownRunnable = new Runnable() {
        @Override
        public void run() {
            mCountDown--;
            if (mCountDown > 0) {
                btVerify.setEnabled(false);
                btVerify.setText("重新发送验证码" + mCountDown + "s");
                mHandler.postDelayed(this, 1000);
            } else {
                mCountDown = 120;
                btVerify.setText("发送验证码");
                btVerify.setEnabled(true);
            }
        }
    };

    /**
     * Uses a Retrofit callback rather than Rx, so this request is not bound to the activity
     * lifecycle.
     */
    private void getCheckVerify(final String phone, final String code) {

        RestClient.getInstance().getUserInfoService().checkVerifyCode(phone, code,new HashMap<String, String>(), new Callback<BaseEntity>() {
            @Override
            public void success(BaseEntity baseEntity, Response response) {
                // A missing entity or a missing success flag is ignored silently; only an explicit
                // false or true leads to a toast.
                if (CheckUtil.isEmpty(baseEntity) || CheckUtil.isEmpty(baseEntity.success)) {

                } else if (!baseEntity.success) {
                    ToastUtil.toast(baseEntity.message);
                } else if (baseEntity.success) {
                    ToastUtil.toast(baseEntity.message);
                    // An empty UpdataPhone is taken as a first binding, so the phone and code
                    // travel on to the password screen as intent extras. Otherwise the saved
                    // password is needed to change the number, and if none is stored nothing
                    // follows the toast.
                    if (CheckUtil.isEmpty(ModificationDataActivity.UpdataPhone)) {
                        Intent mIntent = new Intent(BindPhoneActivity.this, BindPhPassWordActivity.class);
                        mIntent.putExtra("intent_phone", phone);
                        mIntent.putExtra("intent_code", code);
                        startActivity(mIntent);
                        finish();
                    } else {
                        if (!CheckUtil.isEmpty(PreferencesUtil.getPreferences("password", ""))){
                            RestMonblie(phone,PreferencesUtil.getPreferences("password", ""),code);
                        }

                    }

                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed request is only logged; the user gets no toast.
                Log.d("error==", error + "");
            }
        });


    }

    /**
     * Sends the phone, the stored password and the checked code with an empty JSON body. Any
     * successful response, whatever its contents, opens ModificationDataActivity and closes this
     * screen.
     */
    private void RestMonblie(String phone,String psw,String code) {

        RestClient.getInstance().getUserInfoService().postRestmonblie(phone,psw,code,new JsonObject(),
                new Callback<BaseEntity>() {
                    @Override
                    public void success(BaseEntity baseEntity, Response response) {
                        Intent mIntent = new Intent(BindPhoneActivity.this, ModificationDataActivity.class);
                        startActivity(mIntent);
                        finish();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.d("error==", error + "");
                    }
                });

    }

    /**
     * Two requests run in a chain. validateMobile runs on the io scheduler and its result arrives
     * on the main thread, where flatMap either starts getVerifyCode or, for a nonzero errCode,
     * enables the button again and shows the server message. bindToLifecycle ends the subscription
     * along with the activity lifecycle.
     */
    private void getCheckPhone(final String phone) {
        RestClient.getInstance().getUserService().validateMobile(phone, new HashMap<String, String>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .flatMap(entity -> {
                    if (entity.errCode == 0) {
                        return RestClient.getInstance().getUserService().getVerifyCode(phone, new HashMap<String, String>());
                    } else {
                        btVerify.setEnabled(true);
                        WaitProgressDialog.dismissProgressBar();
                        Toast.makeText(BindPhoneActivity.this, entity.message, Toast.LENGTH_SHORT).show();
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> handleRequestVerifyCode(entity), throwable -> handleError(throwable));
    }

    /**
     * Only a zero errCode starts the countdown. The button stays disabled from the tap in
     * getVerify until the countdown enables it; any other code enables it at once and shows the
     * server message.
     */
    final void handleRequestVerifyCode(BaseEntity verifyCode) {
        WaitProgressDialog.dismissProgressBar();
        runOnUiThread(() -> {
            if (verifyCode.errCode == 0) {
                Toast.makeText(BindPhoneActivity.this, "短信下发成功", Toast.LENGTH_SHORT).show();
                // post runs the runnable without delay, so the label changes to the 119-second
                // text right away.
                mHandler.post(mCountDownRunnable);
            } else {
                btVerify.setEnabled(true);
                Toast.makeText(BindPhoneActivity.this, verifyCode.message, Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void handleError(Throwable throwable) {
        // Any error from either chained request lands here. It enables the button so the user can
        // try again and shows a generic network-error toast.
        btVerify.setEnabled(true);
        throwable.printStackTrace();
        WaitProgressDialog.dismissProgressBar();
        Toast.makeText(BindPhoneActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
    }


    /**
     * 获取InputMethodManager，隐藏软键盘
     *
     * @param token
     */
    private void HideSoftInput(IBinder token) {
        // The token comes from the focused view and is null when that view is not attached to a
        // window, in which case there is nothing to hide.
        if (token != null) {
            InputMethodManager manager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the start of a touch is checked. The event is always passed on to super, so hiding
        // the keyboard never swallows the tap.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isHideInput(v, ev)) {
                HideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判定是否需要隐藏
     */
    private boolean isHideInput(View v, MotionEvent ev) {
        // Only a focused EditText can cause hiding; no focus or any other focused view returns
        // false.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // The view's position in the window is compared with the touch point. For an EditText
            // at (40, 200) that is 300 by 60, the box is 40 to 340 across and 200 to 260 down: a
            // touch at (100, 230) keeps the keyboard and one at (100, 300) hides it. The
            // comparisons are strict, so a touch exactly on an edge counts as outside.
            if (ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
