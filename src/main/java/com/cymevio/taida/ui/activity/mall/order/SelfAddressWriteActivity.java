/*
 * Collects a pickup contact's name and mobile number and posts them to the mall service as a
 * pickup entry. initWidget binds the views and wires the submit button to sendData. sendData
 * checks the name and number, builds a JSON body with the default flag taken from the toggle, and
 * sends it on an IO thread. The reply is handled on the main thread. On success it only shows a
 * toast and leaves the screen open.
 */
package com.cymevio.taida.ui.activity.mall.order;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galvino.library.util.CheckUtil;
import com.galvino.library.util.ToastUtil;
import com.google.gson.JsonObject;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.mall.BaseData;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.common.BaseActivity;
import com.cymevio.taida.util.UserManager;
import com.orhanobut.logger.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SelfAddressWriteActivity extends BaseActivity {
    @Bind(R.id.order_self_username_ed)
    EditText order_self_username_ed;
    @Bind(R.id.order_self_tell_ed)
    EditText order_self_tell_ed;
    @Bind(R.id.self_set_default)
    ToggleButton self_set_default;
    @Bind(R.id.add_self_dress_btn)
    Button add_self_dress_btn;
    /**
     * Set afresh from the toggle on each submit, just before the request body is built.
     */
    private boolean is_defualt = false;
    public static final int CODE=0x04BC;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_address_write);
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        setCommonTitle("自提填写");
        setCommonLeft(R.drawable.common_back, view -> finish());
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // The views must be bound before the next line dereferences add_self_dress_btn.
        ButterKnife.bind(this);
        add_self_dress_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendData();
            }
        });
    }

    private void sendData() {
        // Same rule as the delivery form: a 1 followed by exactly ten digits, with no spaces or
        // prefix.
        String regExp = "^1[0-9]{10}$";
        Pattern p = Pattern.compile(regExp);
        String str = this.order_self_tell_ed.getText().toString();
        Matcher m = p.matcher(str);

        if (CheckUtil.isEmpty(this.order_self_username_ed.getText().toString().trim())) {
            ToastUtil.toast("收货用户为空");
            return;
        } else if (!m.matches()) {
            ToastUtil.toast("联系方式为空");
            return;
        }
        if (this.self_set_default.isChecked()) {
            is_defualt = true;
        } else {
            is_defualt = false;
        }
        final   String    nhid2=  UserManager.getInstance().getUnionUserId();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("nhid",nhid2);
        jsonObject.addProperty("contacts", order_self_username_ed.getText().toString());
        jsonObject.addProperty("phone_num", "" + order_self_tell_ed.getText().toString());
        // As on the delivery form, shop_id is the string "3" and is_default a JSON boolean.
        jsonObject.addProperty("shop_id", "3");
        jsonObject.addProperty("is_default", is_defualt);

        RestClient.getInstance().getMallService().InsertPick(jsonObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Action1<BaseData>() {
                    @Override
                    public void call(BaseData baseData) {
                        // Only code 0 produces feedback. Other codes give no message, and thrown
                        // errors are just logged.
                        if (baseData.code==0){
                            ToastUtil.toast("添加成功");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e(throwable.toString());
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is reset after the base teardown; sendData sets it again from the toggle before
        // any request.
        is_defualt = false;
    }
}
