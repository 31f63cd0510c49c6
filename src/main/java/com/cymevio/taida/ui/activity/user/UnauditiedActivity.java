/*
 * Shows the reason why an item was not approved. onCreate reads the item id "acid" from the
 * launching intent and takes the current union user id. It then asks the amusement service for the
 * info record and writes its reason into a single TextView. Nothing is shown or logged on failure.
 */
package com.cymevio.taida.ui.activity.user;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.cymevio.taida.R;
import com.cymevio.taida.entity.amusement.Info;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.common.BaseActivity;
import com.cymevio.taida.util.UserManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UnauditiedActivity extends BaseActivity {

    TextView tvinfo;
    String user_id;
    /**
     * Sent to getInfo as the item whose rejection reason is shown.
     */
    int acid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unauditied);
        tvinfo = (TextView)findViewById(R.id.info);
        user_id = UserManager.getInstance().getUnionUserId();
        // If the extra is absent this is 0, and the request is still sent with that id.
        acid=getIntent().getIntExtra("acid",0);
        initdata();
    }
    private void initdata(){
        Log.e("acid", "======================"+acid+"::"+user_id);
        RestClient.getInstance().getAmusermentService().getInfo(acid,user_id, new Callback<Info>() {
            @Override
            public void success(Info info, Response response) {
                // The empty-string prefix converts the reason to text before it is displayed.
                tvinfo.setText(""+info.getTag().getReason());
            }

            // On failure the TextView keeps whatever the layout defines.
            @Override
            public void failure(RetrofitError error) {

            }
        });
    }
    @Override
    protected void initHeader() {
        super.initHeader();
        setCommonTitle("审核未通过原因");
        // The listener is a field initializer, so it is ready before initHeader runs.
        setCommonLeft(R.drawable.common_back_click_new, "返回", listener);
    }
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UnauditiedActivity.this.finish();
        }
    };

}
