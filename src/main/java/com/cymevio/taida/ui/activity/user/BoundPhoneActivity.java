/*
 * A second phone-binding screen in which the activity listens to both buttons itself and onClick
 * picks the action by view id. Requesting a code sends the raw phone text and shows only a toast.
 * The next step checks the code and the number format locally, then sends both for checking, and a
 * zero errCode ends the screen with a success toast. mPhoneNumber and verifyCode are read again
 * from the inputs on each click, so they always reflect the latest text.
 */
package com.cymevio.taida.ui.activity.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;

import com.cymevio.taida.R;
import com.cymevio.taida.entity.BaseEntity;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.common.BaseActivity;
import com.cymevio.taida.ui.view.WaitProgressDialog;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BoundPhoneActivity extends BaseActivity implements View.OnClickListener {
    String mPhoneNumber;
    String verifyCode;
    String password;
    @Bind(R.id.phonenum_et)
    EditText phonenum_et;
    @Bind(R.id.verificationcode_et)
    EditText verificationcode_et;
    @Bind(R.id.get_verificationcode_btn)
    Button get_verificationcode_btn;
    @Bind(R.id.nextstep_btn)
    Button nextstep_btn;

    int mCountDown = 120;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bound_phone);
        // Runs after setContentView because setWidgetState dereferences the two button fields.
        setWidgetState();
    }

    @Override
    public void setWidgetState() {
        get_verificationcode_btn.setOnClickListener(this);
        nextstep_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_verificationcode_btn:
                // The text is sent as typed: untrimmed and with no format check, unlike the
                // next-step branch.
                mPhoneNumber = phonenum_et.getText().toString();

                RestClient.getInstance().getUserService()
                        .getVerifyCode(mPhoneNumber, new HashMap<String, String>())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindToLifecycle())
                        .subscribe(new Action1<BaseEntity>() {
                            @Override
                            public void call(BaseEntity baseEntity) {
                                // Only the outcome is toasted; no countdown runs and the button
                                // stays enabled.
                                if (baseEntity.errCode == 0) {
                                    Toast.makeText(BoundPhoneActivity.this, "短信下发成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(BoundPhoneActivity.this, baseEntity.message, Toast.LENGTH_SHORT).show();
                                }

                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // A failed code request is only logged.
                                Log.e("error", "BoundPhoneActivity_throwable=============" + throwable.getMessage());
                            }
                        });

                break;
            case R.id.nextstep_btn:
                verifyCode = verificationcode_et.getText().toString();
                mPhoneNumber = phonenum_et.getText().toString();

                /*
                 * 校验手机号码的合法性
                 */
                Pattern pattern = Pattern.compile("^1[0-9]{10}$");
                Matcher matcher = pattern.matcher(mPhoneNumber);

                // The code is checked first, so when both inputs are wrong only the code toast
                // appears.
                if (TextUtils.isEmpty(verifyCode)) {
                    Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(mPhoneNumber) || !matcher.matches()) {
                    Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    return;
                }

                RestClient.getInstance().getUserService()
                        .checkVerifyCode(mPhoneNumber, verifyCode, new HashMap<String, String>())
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
                                // A failed check is only printed; the user sees no message.
                                throwable.printStackTrace();
                            }
                        });

                break;
        }
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        setCommonTitle("绑定手机号码");
        // The back action in the shared header just finishes this screen.
        setCommonLeft(R.drawable.common_back_selector, "返回", v -> this.finish());
    }

    /**
     * A nonzero errCode shows the server message and leaves the screen open for another try. Zero
     * shows the success text and finishes.
     */
    private void handleRequestCheckVerifyCode(BaseEntity baseEntity) {
        WaitProgressDialog.dismissProgressBar();
        if (baseEntity.errCode != 0) {
            Toast.makeText(BoundPhoneActivity.this, baseEntity.message, Toast.LENGTH_SHORT).show();
        } else if (baseEntity.errCode == 0) {
            Toast.makeText(BoundPhoneActivity.this, "绑定成功,会员领取完成", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

}
