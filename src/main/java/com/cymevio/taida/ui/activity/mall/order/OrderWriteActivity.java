/*
 * Collects a recipient name, mobile number, region and street address, and posts them to the mall
 * service as a new address. Tapping the region row opens ChooseAddressDialog for a result.
 * onActivityResult turns the returned codes-and-names string into space-separated names in
 * adress_ed, and sendData later splits that text back into province, city and area. Tapping the
 * submit button runs sendData, which validates the fields and builds a JSON body. It sends the
 * request on an IO thread and handles the reply on the main thread. The activity closes itself
 * only when the server answers with code 0.
 */
package com.cymevio.taida.ui.activity.mall.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Bind;

import com.galvino.library.util.CheckUtil;
import com.galvino.library.util.ToastUtil;
import com.google.gson.JsonObject;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.mall.BaseData;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.common.BaseActivity;
import com.cymevio.taida.ui.util.ChooseAddressDialog;
import com.cymevio.taida.util.UserManager;
import com.orhanobut.logger.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class OrderWriteActivity extends BaseActivity implements View.OnClickListener {
    @Bind(R.id.order_username_ed)
    EditText order_username_ed;
    @Bind(R.id.order_tell_ed)
    EditText order_tell_ed;
    @Bind(R.id.address_real_ed)
    EditText address_real_ed;
    @Bind(R.id.adress_ed)
    TextView adress_ed;
    @Bind(R.id.set_default)
    ToggleButton set_default;
    @Bind(R.id.add_dress_btn)
    Button commit;
    @Bind(R.id.adress_ll)
    LinearLayout adress_ll;
    public static final int CODE = 0x03eb;
    /**
     * Overwritten from the toggle on every submit, so the initial false only holds until the first
     * send.
     */
    boolean is_default=false;
    String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_write);
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        setCommonTitle("填写订单");
       setCommonLeft(R.drawable.common_back, view -> OrderWriteActivity.this.finish());
    }

    @Override
    protected void initWidget() {

        super.initWidget();
        // set_default gets this listener but onClick has no case for it; its checked state is read
        // directly when sending.
        adress_ll.setOnClickListener(this);
        set_default.setOnClickListener(this);
        commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.adress_ll:
                Intent intent = new Intent(OrderWriteActivity.this, ChooseAddressDialog.class);
                // The request code must equal the one tested in onActivityResult, or the chosen
                // region is never shown.
                intent.putExtra("order",true);
              startActivityForResult(intent, 0x01f6);
                break;
            case R.id.add_dress_btn:
                sendData();
                break;
        }
    }

    private void sendData() {
        // Accepts exactly eleven digits starting with 1. For example, "13800000000" matches, while
        // a ten-digit number or one with a "+86" prefix does not. The text is not trimmed, so
        // surrounding spaces also fail.
        String regExp = "^1[0-9]{10}$";
        Pattern p = Pattern.compile(regExp);
        String str = this.order_tell_ed.getText().toString();
        Matcher m = p.matcher(str);
        Logger.e(m.matches() + "");
        // Checks run in the order name, phone, region, street. The first failure shows a toast and
        // returns, so nothing is sent.
        if (CheckUtil.isEmpty(this.order_username_ed.getText().toString().trim())) {
            ToastUtil.toast("收货用户为空");
            return;
        } else if (m.matches()) {
            if (CheckUtil.isEmpty(this.adress_ed.getText().toString().trim())) {
                ToastUtil.toast("所在地区为空");
                return;
            }
            if (CheckUtil.isEmpty(address_real_ed.getText().toString().trim())) {
                ToastUtil.toast("详细地址为空");
                return;
            }
            if (this.set_default.isChecked()) {
                is_default = true;
            } else {
                is_default = false;
            }
            final String nhid = UserManager.getInstance().getUnionUserId();
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("nhid", nhid);
            jsonObject.addProperty("addressee", order_username_ed.getText().toString());
            jsonObject.addProperty("direction", address_real_ed.getText().toString());//详细地址
            // The region reads "省 市 区"; the address keeps the three names.
            String[] region = adress_ed.getText().toString().split(" ");
            String[] names = {"province", "city", "area"};
            // Missing parts become empty strings: "广东省 深圳市" gives province and city with area "".
            // Anything after the third part is dropped.
            for (int i = 0; i < names.length; i++) {
                jsonObject.addProperty(names[i], i < region.length ? region[i] : "");
            }
            jsonObject.addProperty("phone_num", "" + order_tell_ed.getText().toString());
            // shop_id goes out as the string "3", while is_default is added as a JSON boolean.
            jsonObject.addProperty("shop_id", "3");
            jsonObject.addProperty("is_default", is_default);
            uid = UserManager.getInstance().getUnionUserId();
            // The lifecycle transformer from BaseActivity is applied before subscribing. Both
            // callbacks run on the main thread because of observeOn.
            RestClient.getInstance().getMallService().InsertAddress(jsonObject)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(new Action1<BaseData>() {
                        @Override
                        public void call(BaseData baseData) {
                            // Any non-zero code shows the same toast as a thrown error, and the
                            // form stays open for another attempt.
                            if (baseData.code == 0) {
                                ToastUtil.toast("设置成功");
                                OrderWriteActivity.this.finish();
                            } else {
                                ToastUtil.toast("网络错误");
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Logger.e(throwable.toString());
                            ToastUtil.toast("网络错误");
                        }
                    });
        } else {
            ToastUtil.toast("联系方式有误");
            return;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled picks leave the region text unchanged.
        if (requestCode==0x01f6 && resultCode == RESULT_OK) {
            // The chosen region comes back under the "intent_entity" extra as "省code-市code-区code";
            // the names are shown.
            String mail_addr = data.getExtras().getString("intent_entity");
            // Digit runs are removed and dashes become spaces. For example, "广东省12-深圳市34-南山区56"
            // becomes "广东省 深圳市 南山区", the format that sendData splits on spaces.
            adress_ed.setText(mail_addr.replaceAll("[0-9]+", "").replace("-", " ").trim());
        }
    }
}
