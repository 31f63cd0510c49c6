/*
 * Nickname editing screen. As the user types, TextListener removes every character that is not an
 * ASCII letter, a digit or a CJK ideograph. On save, the token is checked first, then network
 * availability, non-emptiness and a length of 3 to 8 characters. Only after all of these pass does
 * initData send the id and nickname. A response whose success flag is true stores "100" in
 * preferences under the union user id and closes the screen.
 */
package com.cymevio.taida.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.galvino.library.util.CheckUtil;
import com.galvino.library.util.NetWorkUtil;
import com.galvino.library.util.PreferencesUtil;
import com.galvino.library.util.ToastUtil;
import com.google.gson.JsonObject;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.BaseEntity;
import com.cymevio.taida.entity.user.ModificationDataEntity;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.activity.login.LoginActivity;
import com.cymevio.taida.ui.common.BaseActivity;
import com.cymevio.taida.util.UserManager;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ModificationNameActivity extends BaseActivity {

    @Bind(R.id.activity_modification_name_ed)
    EditText activity_modification_name_ed;
    @Bind(R.id.activity_modification_name_text)
    TextView activity_modification_name_text;

    boolean isTrue = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modification_name);
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        setCommonTitle("昵称");
        setCommonLeft(R.drawable.common_back_selector, "返回", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setCommonRight("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same token-check chain as the other edit screens: an io-thread request, a
                // main-thread result and a lifecycle-bound subscription. A non-zero errCode sends
                // the user to LoginActivity.
                RestClient.getInstance().getUserService().checkToken(new HashMap<String, String>()).
                        subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).
                        compose(ModificationNameActivity.this.<BaseEntity>bindToLifecycle()).
                        subscribe(new Action1<BaseEntity>() {
                            @Override
                            public void call(BaseEntity entity) {
                                if (entity.errCode == 0) {
                                    if (NetWorkUtil.networkCanUse(ModificationNameActivity.this)) {
                                        if (!CheckUtil.isEmpty(activity_modification_name_ed.getText().toString().trim())) {
                                            // The length check counts chars of the trimmed text,
                                            // inclusive at both ends. "ab" is rejected, "abc"
                                            // passes and a 9-character name is rejected. A Chinese
                                            // character counts as one char, just like a letter.
                                            if (activity_modification_name_ed.getText().toString().trim().length() < 3
                                                    || activity_modification_name_ed.getText().toString().trim().length() > 8) {
                                                ToastUtil.toast("昵称只允许使用汉字、字母、数字，长度为3~8个汉字");
                                                return;
                                            }
                                            JsonObject object = new JsonObject();
                                            // The user id is read from ModificationDataActivity's
                                            // static UpdataId at the moment of saving.
                                            object.addProperty("id",ModificationDataActivity.UpdataId);
                                            object.addProperty("nickName", activity_modification_name_ed.getText().toString().trim());
                                            initData(object);
                                        } else {
                                            ToastUtil.toast("昵称不能为空！");
                                        }
                                    } else {
                                        ToastUtil.toast("请检查网络设置！");
                                    }
                                } else {
                                    ToastUtil.toast("请重新登录");
                                    startActivity(new Intent(ModificationNameActivity.this, LoginActivity.class));
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Logger.d(Log.getStackTraceString(throwable));
                                Toast.makeText(ModificationNameActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        activity_modification_name_ed.addTextChangedListener(new TextListener());
        // The hint is built from HTML: a grey span for the allowed characters and length, then a
        // pink span for the note about changing the nickname.
        activity_modification_name_text.setText(Html.fromHtml("<font color='#999999'>注意：昵称只允许使用汉字、字母、数字、长度为3-8个汉字（或等量字节）</font><font color='#FD7072'>提交后无法更改，只可以修改一次哦！！</font>"));
    }

    @Override
    protected void setWidgetState() {
        super.setWidgetState();

    }

    public class TextListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The text is read from the EditText and filtered. setText is called only when
            // filtering removed something. setText fires this callback again, but on that pass the
            // text already equals its filtered form, so the recursion stops after one step. For
            // example, typing "ab!c" becomes "abc", and the cursor moves to position 3, the end.
            String editable = activity_modification_name_ed.getText().toString();
            String str = inputFilter(editable.toString());
            if (!editable.equals(str)) {
                activity_modification_name_ed.setText(str);
                //设置新的光标所在位置
                activity_modification_name_ed.setSelection(str.length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * The server's success flag, not errCode, decides the outcome here. On success, the value
     * "100" is saved under the current union user id before the screen finishes. The server
     * message is toasted in both cases. failure only writes a debug log.
     */
    public void initData(JsonObject object) {
        RestClient.getInstance().putUserInfoService().putUserInfo(object, new Callback<ModificationDataEntity>() {
            @Override
            public void success(ModificationDataEntity confirmDetailEntity, Response response) {
                if (!CheckUtil.isEmpty(confirmDetailEntity)) {
                    if (confirmDetailEntity.success == true) {
                        PreferencesUtil.putPreferences(UserManager.getInstance().getUnionUserId(),"100");
                        finish();
                    }
                    ToastUtil.toast(confirmDetailEntity.message);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("error==", "" + error);
            }
        });
    }
    /**
     * 只允许输入字母或者数字或者汉字的情况
     */
    public String inputFilter(String str) throws PatternSyntaxException {
        // The negated character class matches anything outside a-z, A-Z, 0-9 and U+4E00–U+9FA5,
        // and replaceAll deletes every match. For example, "Tom 李!" becomes "Tom李", because the
        // space is removed as well.
        String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

}
