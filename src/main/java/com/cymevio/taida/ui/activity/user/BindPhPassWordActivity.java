/*
 * Last step of binding a phone number: the user types a password twice, and after local checks its
 * MD5 string is sent with the phone and code taken from the Intent. The static
 * ModificationDataActivity.UpdataPhone picks the endpoint: when it is empty, postPassWord calls
 * bindPhone; otherwise RestMonblie calls postRestmonblie. On success, both paths open
 * ModificationDataActivity and finish this screen; failures are only logged.
 */
package com.cymevio.taida.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.galvino.library.util.CheckUtil;
import com.galvino.library.util.MD5Util;
import com.galvino.library.util.ToastUtil;
import com.google.gson.JsonObject;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.BaseEntity;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.common.BaseActivity;

import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 绑定手机（密码）
 */
public class BindPhPassWordActivity extends BaseActivity {
    private String phone;
    public static final String INTENT_PHONE = "intent_phone";
    private String code;
    public static final String INTENT_CODE = "intent_code";
    @Bind(R.id.btFinish)
    Button btFinish;
    @Bind(R.id.tvPassword)
    EditText tvNewPassword;
    @Bind(R.id.tvConfirmPassword)
    EditText tvConfirmPassword;
    @Bind(R.id.fragment_user_title_sliding_lLay)
    LinearLayout fragment_user_title_sliding_lLay;
    @Bind(R.id.common_left_lLay)
    LinearLayout common_left_lLay;
    @Bind(R.id.common_title_text)
    TextView common_title_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_ph_password);
    }

    @Override
    protected void initHeader() {
        super.initHeader();
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // The Intent must carry extras. A missing phone or code is not caught here, but OnFinish
        // later stops on it.
        phone = getIntent().getExtras().getString(INTENT_PHONE);
        code = getIntent().getExtras().getString(INTENT_CODE);
        // The title bar is set up by hand: the sliding title is hidden, the back area and title
        // text are shown, and the back area closes the screen.
        fragment_user_title_sliding_lLay.setVisibility(View.GONE);
        common_left_lLay.setVisibility(View.VISIBLE);
        common_title_text.setVisibility(View.VISIBLE);
        common_title_text.setText("绑定手机");
        common_left_lLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @OnClick(R.id.btFinish)
    void OnFinish() {
        String pwd = tvNewPassword.getText().toString();
        String confirm = tvConfirmPassword.getText().toString();
        // The checks run in order and the first failure returns: matching entries, then format,
        // then phone. A missing code returns without a message.
        if (!TextUtils.equals(pwd, confirm)) {
            Toast.makeText(this, "密码不一致，请核对！", Toast.LENGTH_SHORT).show();
            return;
        }

        // Pattern.matches needs the whole string to match, so only 6 to 16 ASCII letters or digits
        // pass: "abc123" passes, while "abc12" and "abc 123" fail.
        if (!Pattern.matches("^[0-9a-zA-Z]{6,16}", pwd)) {
            Toast.makeText(this, "密码必须为6-16位字母或数字！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (CheckUtil.isEmpty(phone)) {
            ToastUtil.toast("手机号不能为空！");
            return;
        }
        if (CheckUtil.isEmpty(code)) {
            return;
        }
        //提交
        if (CheckUtil.isEmpty(ModificationDataActivity.UpdataPhone)) {
            // The password is sent only as its MD5 string; a non-empty UpdataPhone sends the
            // request through RestMonblie instead.
            postPassWord(phone, MD5Util.getMD5String(pwd), code);
        } else {
            RestMonblie(phone, MD5Util.getMD5String(pwd), code);
        }

    }


    private void postPassWord(String phone, String monlystr, String code) {

        // The body is an empty JSON object, and phone, hash and code go as separate arguments. Any
        // non-empty reply moves on to the next screen.
        RestClient.getInstance().getUserInfoService().bindPhone(phone, monlystr, code, new JsonObject(), new Callback<BaseEntity>() {
            @Override
            public void success(BaseEntity baseEntity, Response response) {
                if (!CheckUtil.isEmpty(baseEntity)) {
                    Intent intent = new Intent(BindPhPassWordActivity.this, ModificationDataActivity.class);
                    startActivity(intent);
                    BindPhPassWordActivity.this.finish();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("error==", retrofitError + "");
            }
        });
    }

    private void RestMonblie(String monlystr1, String monlystr2, String code) {
        RestClient.getInstance().getUserInfoService().postRestmonblie(monlystr1, monlystr2, code, new JsonObject(), new Callback<BaseEntity>() {
            @Override
            public void success(BaseEntity baseEntity, Response response) {
                Intent intent = new Intent(BindPhPassWordActivity.this, ModificationDataActivity.class);
                // Only this path adds a "closed" extra of 1, and the reply's fields are not read
                // before moving on.
                intent.putExtra("closed", 1);
                startActivity(intent);
                BindPhPassWordActivity.this.finish();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("error==", retrofitError + "");
            }
        });
    }
}
