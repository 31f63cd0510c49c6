/*
 * Screen for claiming a membership card, which needs a bound phone number. getUserMemberCard first
 * checks the session token, then fetches the user's info and sets the button's tag to "1" (phone
 * bound, claim card) or "2" (no phone, go bind one), along with UserId and UserPhoneNum. onClick
 * reads that tag to either request the card with the stored id and phone or open
 * BoundPhoneActivity. The state is fetched both on create and on every resume, so returning from
 * binding a phone refreshes it.
 */
package com.cymevio.taida.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.google.gson.JsonObject;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.BaseEntity;
import com.cymevio.taida.entity.user.UserInfoPhone;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.common.BaseActivity;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MemberCardGetActivity extends BaseActivity implements View.OnClickListener{
    @Bind(R.id.user_isboundphone_tv) TextView user_isboundphone_tv;
    @Bind(R.id.user_phoneboundnum_tv)TextView user_phoneboundnum_tv;
    @Bind(R.id.get_uesermembercard_btn)Button get_uesermembercard_btn;
    /**
     * Filled only when the fetched info has a non-empty phone number; empty until then.
     */
    String UserId="";//用户id
    String UserPhoneNum=""; //用户手机号
    /**
     * Wires the click listener before the first status fetch so the button responds once its tag
     * arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_card_get);
        setWidgetState();

        getUserMemberCard();


    }
    @Override
    public void setWidgetState() {
        get_uesermembercard_btn.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.get_uesermembercard_btn:
                //判断领取状态 tag=1,领取会员卡，   tag=2,绑定手机
                if(get_uesermembercard_btn.getTag().equals("1"))
                {

                    // Claims the card for the stored user id and phone; success needs errCode 0
                    // plus a non-null tag and clubCard, anything else shows the failure toast.
                    RestClient.getInstance().getUserInfoService().getMemberCard(UserId, UserPhoneNum, new Callback<UserInfoPhone>() {
                        @Override
                        public void success(UserInfoPhone userInfoPhone, Response response) {
                            if(userInfoPhone.errCode==0 && userInfoPhone.tag!=null && userInfoPhone.tag.clubCard!=null){
                                Toast.makeText(MemberCardGetActivity.this,"领取会员卡成功",Toast.LENGTH_SHORT).show();
                                Intent intent=new Intent(MemberCardGetActivity.this,UserMemberCardActivity.class);
                                // This screen stays on the back stack after opening the card
                                // screen.
                                startActivity(intent);
                            }else{
                                Toast.makeText(MemberCardGetActivity.this,"领取失败！！",Toast.LENGTH_SHORT).show();

                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Toast.makeText(MemberCardGetActivity.this,"领取失败！！",Toast.LENGTH_SHORT).show();
                            Log.e("getMemberCard", "getMemberCard_error+==========================" + error.getMessage());
                        }
                    });
                }
                else if(get_uesermembercard_btn.getTag().equals("2")){
                    // Binding happens on a separate screen; onResume re-reads the state on return.
                    Intent intent=new Intent(this,BoundPhoneActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
    @Override
    protected void initHeader() {
        super.initHeader();
        setCommonTitle("领取会员卡");
        setCommonLeft(R.drawable.common_back_selector, "返回", new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-fetches the binding state each time the screen comes back, in addition to the fetch
        // in onCreate.
        getUserMemberCard();
    }
    /**
     * Two-step load: checkToken is sent with an empty parameter map, and only if its errCode is 0
     * is the user info posted; otherwise the user is asked to log in. Token results arrive on the
     * main thread and are dropped once the lifecycle ends.
     */
    public void getUserMemberCard() {
        Map<String, String> params = new HashMap<String, String>();
        rx.Observable<BaseEntity> observable = RestClient.getInstance().getUserService().checkToken(params);
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(this.<BaseEntity>bindToLifecycle()).subscribe(new Action1<BaseEntity>() {
            @Override
            public void call(BaseEntity baseEntity) {
                if (baseEntity.errCode == 0) {
                    RestClient.getInstance().getUserInfoService().postUserInfo(new JsonObject(), new Callback<UserInfoPhone>() {
                        @Override
                        public void success(UserInfoPhone userInfoPhone, Response response) {
                            // A non-zero errCode or missing tag leaves the views and button tag
                            // unchanged.
                            if(userInfoPhone.errCode==0 && userInfoPhone.tag!=null){
                                // A null or empty phone number counts as unbound; e.g. phoneNumber
                                // "" sets tag "2" and hides the number view.
                                if(userInfoPhone.tag.phoneNumber!=null &&!(userInfoPhone.tag.phoneNumber).equals("") ){
                                    user_isboundphone_tv.setVisibility(View.VISIBLE);
                                    user_phoneboundnum_tv.setVisibility(View.VISIBLE);
                                    user_phoneboundnum_tv.setText(userInfoPhone.tag.phoneNumber);
                                    get_uesermembercard_btn.setText("领取会员卡");
                                    get_uesermembercard_btn.setTag("1");
                                    UserId=userInfoPhone.tag.id;
                                    UserPhoneNum=userInfoPhone.tag.phoneNumber;
                                    Log.e("UserId","================="+UserId);
                                }else{
                                    user_isboundphone_tv.setText("用户你还未绑定手机！请绑定");
                                    get_uesermembercard_btn.setText("绑定手机");
                                    user_phoneboundnum_tv.setVisibility(View.INVISIBLE);
                                    get_uesermembercard_btn.setTag("2");
                                }

                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // User-info failures show an error line and hide the number, but leave
                            // the button tag as it was.
                            user_isboundphone_tv.setText("请求错误");
                            user_phoneboundnum_tv.setVisibility(View.INVISIBLE);

                            Log.e("MemberCard_error", "======================" + error.getMessage().toString());

                        }
                    });
                } else {
                    Toast.makeText(MemberCardGetActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Token check failures are logged with a full stack trace and shown both inline
                // and as a toast.
                Logger.d(Log.getStackTraceString(throwable));
                user_isboundphone_tv.setText("请求错误");
                user_phoneboundnum_tv.setVisibility(View.INVISIBLE);

                Toast.makeText(MemberCardGetActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
