package com.cymevio.taida.ui.activity.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cymevio.taida.R;
import com.cymevio.taida.entity.BaseEntity;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.common.BaseActivity;
import com.cymevio.taida.util.UserManager;
import com.cymevio.taida.ui.view.WaitProgressDialog;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 意见反馈: the text (and an optional contact) goes to UserService.sendFeedBack.
 */
public class AdviceActivity extends BaseActivity {

    private EditText etAdvice;
    private EditText etContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice);
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        setCommonTitle("意见反馈");
        setCommonLeft(R.drawable.common_back_selector, "返回", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setCommonRight("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAdvice();
            }
        });
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        etAdvice = (EditText) findViewById(R.id.etAdvice);
        etContact = (EditText) findViewById(R.id.etContact);
    }

    private void sendAdvice() {
        String content = etAdvice.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("content", content);
        map.put("contact", etContact.getText().toString().trim());
        if (UserManager.getInstance().isLogined()) {
            map.put("userId", UserManager.getInstance().getUnionUserId());
        }
        WaitProgressDialog.showProgressBar("提交中", false);
        RestClient.getInstance().getUserService().sendFeedBack(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<BaseEntity>bindToLifecycle())
                .subscribe(entity -> {
                    WaitProgressDialog.dismissProgressBar();
                    if (entity.errCode == 0) {
                        Toast.makeText(this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(this, entity.message, Toast.LENGTH_SHORT).show();
                    }
                }, e -> {
                    Logger.d(Log.getStackTraceString(e));
                    WaitProgressDialog.dismissProgressBar();
                    Toast.makeText(this, "网络错误", Toast.LENGTH_SHORT).show();
                });
    }
}
