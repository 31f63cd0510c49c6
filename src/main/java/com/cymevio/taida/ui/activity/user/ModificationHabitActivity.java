/*
 * Screen for editing the user's signature text, which has a 20-character counter. initWidget fills
 * the EditText from an intent extra and shows how many characters remain. The EditChangedListener
 * attached in setWidgetState keeps that counter current while the user types. The header's save
 * button first checks the login token. If the token is valid and the network is usable, it builds
 * a JSON body from ModificationDataActivity.UpdataId and the trimmed text, and initData sends it.
 * A successful response closes the screen.
 */
package com.cymevio.taida.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.galvino.library.util.CheckUtil;
import com.galvino.library.util.NetWorkUtil;
import com.galvino.library.util.ToastUtil;
import com.google.gson.JsonObject;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.BaseEntity;
import com.cymevio.taida.entity.user.ModificationDataEntity;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.activity.login.LoginActivity;
import com.cymevio.taida.ui.common.BaseActivity;
import com.orhanobut.logger.Logger;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ModificationHabitActivity extends BaseActivity {

    @Bind(R.id.activity_modification_habit_ed)
    EditText activity_modification_habit_ed;
    @Bind(R.id.activity_modification_habit_num)
    TextView activity_modification_habit_num;
    @Bind(R.id.activity_modification_data_habit)
    TextView activity_modification_data_habit;

    /**
     * Intent extra key for the current signature string, which initWidget reads to prefill the
     * editor.
     */
    public static final String INTENT_ENTITY = "intent_entity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modification_habit);
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        setCommonTitle("个性签名");
        setCommonLeft(R.drawable.common_back_selector, "返回", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setCommonRight("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving starts with a token check: the request runs on the io scheduler, its
                // result arrives on the main thread, and bindToLifecycle ties the subscription to
                // this activity's lifecycle. An errCode of 0 means the token is valid. Any other
                // value shows a toast and opens LoginActivity instead of saving.
                RestClient.getInstance().getUserService().checkToken(new HashMap<String, String>()).
                        subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).
                        compose(ModificationHabitActivity.this.<BaseEntity>bindToLifecycle()).
                        subscribe(new Action1<BaseEntity>() {
                            @Override
                            public void call(BaseEntity entity) {
                                if (entity.errCode == 0) {
                                    if (NetWorkUtil.networkCanUse(ModificationHabitActivity.this)) {
                                        JsonObject object = new JsonObject();
                                        // The id comes from a static field on
                                        // ModificationDataActivity, so that screen's value at save
                                        // time decides which user record is updated.
                                        object.addProperty("id",ModificationDataActivity.UpdataId);
                                        // The text is trimmed before it is sent. An empty
                                        // signature is not rejected here.
                                        object.addProperty("signature", activity_modification_habit_ed.getText().toString().trim());
                                        initData(object);
                                    } else {
                                        ToastUtil.toast("请检查网络设置！");
                                    }
                                } else {
                                    ToastUtil.toast("请重新登录");
                                    startActivity(new Intent(ModificationHabitActivity.this, LoginActivity.class));
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Failures of the token check are logged with their stack trace,
                                // and the user sees a short "network error" toast.
                                Logger.d(Log.getStackTraceString(throwable));
                                Toast.makeText(ModificationHabitActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        Bundle b = getIntent().getExtras();
        String result = b.getString(INTENT_ENTITY);
        if (!CheckUtil.isEmpty(result)) {
            activity_modification_habit_ed.setText(result);
            // Remaining count is 20 minus the prefilled length. For example, a 5-character
            // signature shows 15 remaining. With an empty extra, only the hint is set and the
            // counter keeps its layout text until the first edit.
            activity_modification_habit_num.setText("剩余" + (20 - result.length()) + "字");
        } else {
            activity_modification_habit_ed.setHint("个性签名");
        }
        activity_modification_data_habit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard using the window token of the tapped view, so tapping
                // that area dismisses input.
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
        });
    }

    @Override
    protected void setWidgetState() {
        super.setWidgetState();
        // The listener is added after the initial text was set in initWidget, so that prefill does
        // not pass through it. Later edits do.
        activity_modification_habit_ed.addTextChangedListener(new EditChangedListener(20, activity_modification_habit_num));
    }

    /**
     * Counter-only watcher: it compares the current length with countNum and rewrites the target
     * TextView, but it never truncates or blocks input.
     */
    class EditChangedListener implements TextWatcher {
        private int countNum;
        private TextView view;

        public EditChangedListener(int countNum, TextView view) {
            this.countNum = countNum;
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // With countNum 20, an 18-character text shows 2 remaining, exactly 20 shows 0, and 21
            // switches to the "cannot type more" message.
            if (countNum >= s.length()) {
                view.setText("剩余" + (countNum - s.length()) + "字");
            } else {
                view.setText("不能再输入");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Sends the update through the callback form of the user-info PUT service, not through Rx, so
     * this call is not tied to the activity lifecycle. An errCode of 0 shows the server message if
     * one is present and finishes the screen. Any other code toasts the message and keeps the
     * screen open. failure only writes a debug log.
     */
    public void initData(JsonObject object) {
        RestClient.getInstance().putUserInfoService().putUserInfo(object, new Callback<ModificationDataEntity>() {
            @Override
            public void success(ModificationDataEntity confirmDetailEntity, Response response) {
                if (!CheckUtil.isEmpty(confirmDetailEntity)) {
                    if (confirmDetailEntity.errCode == 0) {
                        if (!CheckUtil.isEmpty(confirmDetailEntity.message)) {
                            ToastUtil.toast(confirmDetailEntity.message);
                        }
                        finish();
                    } else {
                        ToastUtil.toast(confirmDetailEntity.message);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("error==", "" + error);
            }
        });
    }

}
