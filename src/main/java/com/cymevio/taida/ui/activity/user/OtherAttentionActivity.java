/*
 * Shows the list of users that another user follows, or that user's fans, depending on the type
 * extra, which also serves as the screen title. initHeader reads the type and the viewed user's
 * id, then initWidget builds both adapters, attaches the one that matches the type, and loads the
 * list. Once a non-empty list arrives, the logged-in user's own follow list and fan list are
 * fetched one after the other and given to the active adapter's getState to mark each row. A
 * follow or unfollow tap calls the user service and then runs that two-step fetch again.
 */
package com.cymevio.taida.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.galvino.library.swiperefresh.XListView;
import com.galvino.library.util.CheckUtil;
import com.galvino.library.util.ToastUtil;
import com.google.gson.JsonObject;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.BaseEntity;
import com.cymevio.taida.entity.user.AttentionEntity;
import com.cymevio.taida.entity.user.UserFollowEntity;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.activity.login.LoginActivity;
import com.cymevio.taida.ui.adapter.user.OtherAttentionAdapter;
import com.cymevio.taida.ui.adapter.user.OtherFansAdapter;
import com.cymevio.taida.ui.common.BaseActivity;
import com.cymevio.taida.util.UserManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 他的关注/粉丝
 *
 */
public class OtherAttentionActivity extends BaseActivity {
    @Bind(R.id.activity_attention_xListView)
    XListView activity_attention_xListView;
    @Bind(R.id.activity_attention_null)
    TextView activity_attention_null;
    public static final String INTENT_TYPE = "intent_type";
    public static final String INTENT_ENTITY = "intent_entity";
    private String type;
    private OtherAttentionAdapter adapter;
    private OtherFansAdapter fansAdapter;
    /**
     * Holds the empty-list message chosen in initWidget. If the type matches neither title, it
     * stays empty and the placeholder shows no text.
     */
    private String error="";
    private String userId;
    /**
     * Holds the logged-in user's follow list from the first step of the relation fetch, so that
     * the second step can pass it to getState together with the fan list. It starts as an empty
     * entity.
     */
    private AttentionEntity attentionList = new AttentionEntity();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention);
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        // The launching intent must carry extras. INTENT_TYPE is both the title and the mode key,
        // and INTENT_ENTITY carries the viewed user's id as a string. initWidget later
        // dereferences type, so this must run first.
        type = getIntent().getExtras().getString(INTENT_TYPE);
        userId = getIntent().getExtras().getString(INTENT_ENTITY);
        if(!CheckUtil.isEmpty(type)){
            setCommonTitle(getIntent().getExtras().getString(INTENT_TYPE));
        }
        setCommonLeft(R.drawable.common_back, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        adapter = new OtherAttentionAdapter(OtherAttentionActivity.this,new OtherAttentionAdapter.AttentionListener() {
            @Override
            public void IconClick(AttentionEntity.Data data) {
                // In follow mode, opening a profile requires a logged-in user and otherwise leads
                // to the login screen. The fans listener below opens the profile without this
                // check.
                if (!CheckUtil.isEmpty(UserManager.getInstance().getUnionUserId())) {
                    Intent intent = new Intent(OtherAttentionActivity.this, OtherUserActivity.class);
                    intent.putExtra("userId", data.user.userId + "");
                    startActivity(intent);
                } else {
                    startActivity(new Intent(OtherAttentionActivity.this, LoginActivity.class));
                }
            }

            @Override
            public void AttentionClick(AttentionEntity.Data data) {
                // The four branches reduce to one rule: isAttented true unfollows and false
                // follows, and isFansed never changes which call is made. For example,
                // isAttented=false with isFansed=true calls getUserFollows with data.userId.
                if(data.isAttented&&data.isFansed){
                    deleteUserFollows(UserManager.getInstance().getUnionUserId(),data);
                }else if(data.isAttented==false&&data.isFansed){
                    getUserFollows(UserManager.getInstance().getUnionUserId(), data.userId);
                }else if(data.isAttented&&data.isFansed==false){
                    deleteUserFollows(UserManager.getInstance().getUnionUserId(), data);
                }else if(data.isAttented==false&&data.isFansed==false){
                    getUserFollows(UserManager.getInstance().getUnionUserId(), data.userId);
                }
            }
        });
        fansAdapter = new OtherFansAdapter(OtherAttentionActivity.this,new OtherFansAdapter.FansListener() {
            @Override
            public void IconClick(AttentionEntity.Data data) {
                Intent intent = new Intent(OtherAttentionActivity.this,OtherUserActivity.class);
                intent.putExtra("userId",data.fans.userId+"");
                startActivity(intent);

            }

            @Override
            public void AttentionClick(AttentionEntity.Data data) {
                // Uses the same rule as the follow adapter, but the follow target is taken from
                // data.fans.userId.
                if(data.isAttented&&data.isFansed){
                    deleteUserFollows(UserManager.getInstance().getUnionUserId(),data);
                }else if(data.isAttented==false&&data.isFansed){
                    getUserFollows(UserManager.getInstance().getUnionUserId(), data.fans.userId);
                }else if(data.isAttented&&data.isFansed==false){
                    deleteUserFollows(UserManager.getInstance().getUnionUserId(), data);
                }else if(data.isAttented==false&&data.isFansed==false){
                    getUserFollows(UserManager.getInstance().getUnionUserId(), data.fans.userId);
                }

            }
        });
        // The type is compared against the exact title strings that callers pass in INTENT_TYPE.
        // The list is requested only when a viewed user id is present, but the empty message is
        // set in either case.
        if(type.equals("他的关注")){
            activity_attention_xListView.setAdapter(adapter);
            if(!CheckUtil.isEmpty(userId)){
                getAttentionList(userId);
            }
            error = "还没有关注的人";
        }else if(type.equals("他的粉丝")){
            activity_attention_xListView.setAdapter(fansAdapter);
            if(!CheckUtil.isEmpty(userId)){
                getFansList(userId);
            }
            error = "还没有粉丝关注";
        }
        // The placeholder text is set here. It is hidden only in a success callback that receives
        // a non-empty list, so an empty, null or failed response leaves the layout's initial
        // visibility in place.
        activity_attention_null.setText(error);
    }

    @Override
    protected void setWidgetState() {
        super.setWidgetState();
    }
    private void getAttentionList(final String targetUserId){
        // Clears the rows before the request so that stale entries do not remain. The success
        // callback only appends, so after a failed or empty load the list stays blank.
        adapter.ClearList();
        RestClient.getInstance().getCircleService().getAttention(targetUserId, new Callback<AttentionEntity>() {
            @Override
            public void success(AttentionEntity attentionEntity, Response response) {
                if(!CheckUtil.isEmpty(attentionEntity)&&!CheckUtil.isEmpty(attentionEntity.data)){
                    activity_attention_null.setVisibility(View.GONE);
                    activity_attention_xListView.setVisibility(View.VISIBLE);
                    adapter.addData(attentionEntity.data);
                    // Starts the relation fetch with the logged-in user's id, not the viewed
                    // user's id. This lets the adapter compare the shown rows with the current
                    // user's own follows and fans.
                    getAttentionListIsCheck(UserManager.getInstance().getUnionUserId());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("error==", error + "");
            }
        });
    }

    private void getFansList(final String targetUserId){
        fansAdapter.ClearList();
        RestClient.getInstance().getCircleService().getFans(targetUserId, new Callback<AttentionEntity>() {
            @Override
            public void success(AttentionEntity attentionEntity, Response response) {
                // Unlike the follow-mode call, this checks only data and not the entity itself.
                if(!CheckUtil.isEmpty(attentionEntity.data)){
                    activity_attention_null.setVisibility(View.GONE);
                    activity_attention_xListView.setVisibility(View.VISIBLE);
                    fansAdapter.addData(attentionEntity.data);
                    getAttentionListIsCheck(UserManager.getInstance().getUnionUserId());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("error==", error + "");
            }
        });
    }
    /**
     * 获取关注列表
     */
    private void getAttentionListIsCheck(final String targetUserId){
        // Despite the parameter name, this receives the logged-in user's id. It stores that user's
        // follow list and only then requests the same user's fans, so getState always sees both
        // lists. A failure at either step is logged and the row states are left as they were.
        RestClient.getInstance().getCircleService().getAttention(targetUserId, new Callback<AttentionEntity>() {
            @Override
            public void success(AttentionEntity attentionEntity, Response response) {
                attentionList = attentionEntity;
                getFansListIsCheck(targetUserId);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("error==", error + "");
            }
        });
    }
    /**
     * 获取粉丝列表
     */
    private void getFansListIsCheck(final String targetUserId){
        RestClient.getInstance().getCircleService().getFans(targetUserId, new Callback<AttentionEntity>() {
            @Override
            public void success(AttentionEntity attentionEntity, Response response) {
                // Passes the viewed user's id from the field, not this method's parameter,
                // together with the current user's follow list and fan list.
                if(type.equals("他的关注")){
                    adapter.getState(userId, attentionList, attentionEntity);
                }else if(type.equals("他的粉丝")){
                    fansAdapter.getState(userId, attentionList, attentionEntity);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("error==",error+"");
            }
        });
    }
    /**
     * 关注用户
     */
    private void getUserFollows(String userId,String targetUserId){
        // An empty current-user id means nobody is logged in, so the login screen opens instead of
        // a request being sent. Otherwise the follow is posted to the target user with a JSON body
        // of the form {"fansId": currentUserId}.
        if(CheckUtil.isEmpty(userId)){
            startActivity(new Intent(OtherAttentionActivity.this,LoginActivity.class));
        }else {
            JsonObject jb = new JsonObject();
            jb.addProperty("fansId",userId);
            RestClient.getInstance().getUserInfoService().postUserFollows(targetUserId,jb, new Callback<UserFollowEntity>() {
                @Override
                public void success(UserFollowEntity userFollowEntity, Response response) {
                    // Only oper_code 1 counts as success. It shows the server message and
                    // refreshes the row states, and the code runs the same refresh in both modes.
                    // Any other code is ignored without feedback.
                    if(userFollowEntity.oper_code==1){
                        ToastUtil.toast(userFollowEntity.message);
                        if(type.equals("他的关注")){
                            getAttentionListIsCheck(UserManager.getInstance().getUnionUserId());
                        }else if(type.equals("他的粉丝")){
                            getAttentionListIsCheck(UserManager.getInstance().getUnionUserId());
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.d("error==", error + "");
                }
            });
        }

    }
    private void deleteUserFollows(String userId, final AttentionEntity.Data data){
        if(CheckUtil.isEmpty(userId)){
            startActivity(new Intent(OtherAttentionActivity.this,LoginActivity.class));
        }else {
            // Resolves whom to unfollow from the row's nested user in follow mode and from its
            // nested fan in fans mode. If the type matches neither mode, an empty target id is
            // sent.
            String targetUserId ="";
            if(type.equals("他的关注")){
                targetUserId=data.user.userId;
            }else if(type.equals("他的粉丝")){
                targetUserId=data.fans.userId;
            }
            RestClient.getInstance().getUserInfoService().deleteUserFollows(userId, targetUserId, new Callback<BaseEntity>() {
                @Override
                public void success(BaseEntity baseEntity, Response response) {
                    if(baseEntity.oper_code==1){
                        // The toast text is the response's data converted to a string.
                        ToastUtil.toast(baseEntity.data.toString());
                        if(type.equals("他的关注")){
                            // Clears the row's follow flag locally at once, and then the relation
                            // fetch recomputes the states from the server.
                            data.isAttented =false;
                            getAttentionListIsCheck(UserManager.getInstance().getUnionUserId());
                        }else if(type.equals("他的粉丝")){
                            data.isAttented =false;
                            getAttentionListIsCheck(UserManager.getInstance().getUnionUserId());
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.d("error==", error + "");
                }
            });
        }
    }
}
