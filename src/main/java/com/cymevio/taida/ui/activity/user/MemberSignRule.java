/*
 * Shows the sign-in rule text on its own screen. onCreate sets the layout, starts an OkHttp GET
 * for the rule config, and then creates the Handler that puts the result into tv_SignRule. The
 * response arrives on an OkHttp worker thread, so onResponse only parses the JSON and posts a
 * message, and the Handler does the view work. A reply message of 成功 shows the tag field, any
 * other message shows the placeholder, and a network failure or bad JSON leaves the view
 * unchanged.
 */
package com.cymevio.taida.ui.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.cymevio.taida.R;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.common.BaseActivity;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberSignRule extends BaseActivity {
    TextView tv_SignRule;
    Handler hander;
    String key="SignRuleText";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_sign_rule);
        initview();
        initdata();
        // The Handler is created in onCreate on the main thread, so its messages are handled there
        // and can safely update views.
        hander=new Handler(){
            @Override
            public void dispatchMessage(Message msg) {
               // 200 shows the fetched rule text; 100 shows "暂无信息".
               if(msg.what==200){
                   tv_SignRule.setVisibility(View.VISIBLE);
                   tv_SignRule.setText((String) msg.obj);
               }
                if(msg.what==100){
                    tv_SignRule.setVisibility(View.VISIBLE);
                    tv_SignRule.setText("暂无信息");
                }
            }
        };
    }
    private void initdata() {
        RestClient.getInstance();
        String url = "https://api.signclub.example" + "/users/config/SignRuleText";
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
            }
            @Override
            public void onResponse(Response response) throws IOException {
                String str = response.body().string();
                try {
                    JSONObject jsonObject=new JSONObject(str);
                    // getString throws JSONException when message is missing; the exception is
                    // caught below, and nothing is shown.
                    String message=jsonObject.getString("message");
                    if(message.equals("成功")) {
                        hander.obtainMessage(200, jsonObject.optString("tag")).sendToTarget();
                    }else {
                        hander.sendEmptyMessage(100);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initview() {
        tv_SignRule=(TextView)findViewById(R.id.tv_SignRule);

    }
    @Override
    protected void initHeader() {
        super.initHeader();
        setCommonTitle("签到规则");
        // A back arrow with no label closes the screen.
        setCommonLeft(R.drawable.common_back, "", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

}
