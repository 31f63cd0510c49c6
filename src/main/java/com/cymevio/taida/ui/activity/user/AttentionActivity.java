/*
 * Shows one user's follow list or fan list, and lets the viewer follow or unfollow people from
 * either list. The mode is the title string passed in the launching Intent. initHeader reads the
 * mode and the user id from the extras; initWidget then builds both adapters, attaches the one
 * that fits the mode and requests that list from the server. A tap on a row's follow button runs
 * getUserFollows or deleteUserFollows with the logged-in id from UserManager. A successful follow
 * reloads the whole list, while a successful unfollow only sets that row's isFriend to 2 and
 * redraws. The type field is read at every step to pick the adapter, the id field and the reload.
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
import com.cymevio.taida.ui.adapter.user.AttentionAdapter;
import com.cymevio.taida.ui.adapter.user.FansAdapter;
import com.cymevio.taida.ui.common.BaseActivity;
import com.cymevio.taida.util.UserManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AttentionActivity extends BaseActivity {
    @Bind(R.id.activity_attention_xListView)
    XListView activity_attention_xListView;
    @Bind(R.id.activity_attention_null)
    TextView activity_attention_null;
    private AttentionAdapter adapter;
    private FansAdapter fansAdapter;
    /**
     * Extra key for the mode string, which is also shown as the screen title.
     */
    public final static String INTENT_TYPE = "intent_type";
    private String type;
    private String userId;
    /**
     * Extra key for the id of the user whose list is loaded; it is kept in userId.
     */
    public final static String INTENT_ENTITY = "intent_entity";
    /**
     * Empty-state text, set in initWidget to match the mode.
     */
    private String error = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention);
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        // getExtras must not be null here, and initWidget later calls equals on type, so the
        // launching Intent has to carry INTENT_TYPE.
        type = getIntent().getExtras().getString(INTENT_TYPE);
        userId = getIntent().getExtras().getString(INTENT_ENTITY);
        if (!CheckUtil.isEmpty(type)) {
            setCommonTitle(getIntent().getExtras().getString(INTENT_TYPE));
        }
        setCommonLeft(R.drawable.common_back_selector, "返回", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AttentionActivity.this.finish();
            }
        });

    }

    @Override
    protected void initWidget() {
        super.initWidget();
        adapter = new AttentionAdapter(this, new AttentionAdapter.AttentionListener() {
            @Override
            public void IconClick(AttentionEntity.Data data) {
                // Opens the other user's page only when the row has a user object; userId is
                // turned into a String by concatenation before it goes into the extra.
                if (!CheckUtil.isEmpty(data) && !CheckUtil.isEmpty(data.user) && !CheckUtil.isEmpty(data.user.userId + "")) {
                    Intent intent = new Intent(AttentionActivity.this, OtherUserActivity.class);
                    intent.putExtra("userId", data.user.userId + "");
                    startActivity(intent);
                } else {
                    ToastUtil.toast("数据有问题");
                }


            }

            @Override
            public void AttentionClick(AttentionEntity.Data data) {
                // In the follow list, isFriend 0 or 1 sends an unfollow and any other value sends
                // a follow for data.userId. Example: a row with 1 calls deleteUserFollows, success
                // writes 2, and the next tap calls getUserFollows.
                if (!CheckUtil.isEmpty(data) && !CheckUtil.isEmpty(data.isFriend)) {
                    if (data.isFriend
                            == 0 || data.isFriend == 1) {
                        deleteUserFollows(UserManager.getInstance().getUnionUserId(), data);
                    } else {
                        getUserFollows(UserManager.getInstance().getUnionUserId(), data.userId);
                    }
                } else
                    ToastUtil.toast("数据有问题");


            }
        });
        fansAdapter = new FansAdapter(this, new FansAdapter.FansListener() {

            @Override
            public void IconClick(AttentionEntity.Data data) {
                // Without a logged-in id the tap opens the login screen instead of the profile;
                // the fan's id is read from data.fans.
                if (!CheckUtil.isEmpty(UserManager.getInstance().getUnionUserId())) {
                    Intent intent = new Intent(AttentionActivity.this, OtherUserActivity.class);
                    intent.putExtra("userId", data.fans.userId + "");
                    startActivity(intent);

                } else {
                    startActivity(new Intent(AttentionActivity.this, LoginActivity.class));
                }

            }

            @Override
            public void AttentionClick(AttentionEntity.Data data) {
                // In the fan list, 1 unfollows, 2 or 0 follows data.fansId, and any other value
                // does nothing.
                if (data.isFriend == 1) {
                    deleteUserFollows(UserManager.getInstance().getUnionUserId(), data);
                } else if (data.isFriend == 2 || data.isFriend == 0) {
                    getUserFollows(UserManager.getInstance().getUnionUserId(), data.fansId);
                }


            }
        });
        initData();

        // This relies on initHeader having set type. A type matching neither title attaches no
        // adapter and leaves error empty.
        if (type.equals("我的关注")) {
            activity_attention_xListView.setAdapter(adapter);
            // With no user id the adapter is attached but no request is sent.
            if (!CheckUtil.isEmpty(userId)) {
                getAttentionList(userId);
            }
            error = "还没有关注的人";
        } else if (type.equals("我的粉丝")) {
            activity_attention_xListView.setAdapter(fansAdapter);
            if (!CheckUtil.isEmpty(userId)) {
                getFansList(userId);
            }
            error = "还没有粉丝关注";
        }
        // The text is set for both modes; its visibility changes only when a load returns rows.
        activity_attention_null.setText(error);


    }

    private void initData() {
    }

    @Override
    protected void setWidgetState() {
        super.setWidgetState();
    }

    /**
     * 关注列表
     */
    private void getAttentionList(final String id) {
        // ClearList is called before the request goes out, and new rows are added through addData
        // only when a reply carries data.
        adapter.ClearList();
        RestClient.getInstance().getCircleService().getAttention(id, new Callback<AttentionEntity>() {
            @Override
            public void success(AttentionEntity attentionEntity, Response response) {
                if (!CheckUtil.isEmpty(attentionEntity)) {
                    // Only a reply with data hides the empty text and shows the list; an empty
                    // reply leaves both views as they were.
                    if (!CheckUtil.isEmpty(attentionEntity.data)) {
                        activity_attention_null.setVisibility(View.GONE);
                        activity_attention_xListView.setVisibility(View.VISIBLE);
                        adapter.addData(attentionEntity.data);
                    }
                }
            }


            @Override
            public void failure(RetrofitError retrofitError) {
                // Failures are only logged, so no message is shown to the user.
                Log.d("error==", retrofitError + "");
            }
        });
    }

    /**
     * 粉丝列表
     */
    private void getFansList(final String id) {
        fansAdapter.ClearList();
        RestClient.getInstance().getCircleService().getFans(id, new Callback<AttentionEntity>() {
            @Override
            public void success(AttentionEntity attentionEntity, Response response) {
                // Same view switch as getAttentionList, but it feeds fansAdapter.
                if (!CheckUtil.isEmpty(attentionEntity.data)) {
                    activity_attention_null.setVisibility(View.GONE);
                    activity_attention_xListView.setVisibility(View.VISIBLE);
                    fansAdapter.addData(attentionEntity.data);
                }

            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("error==", retrofitError + "");
            }
        });
    }

    /**
     * 加关注
     */
    private void getUserFollows(String userId, String fansId) {
        // Without a logged-in id the login screen opens and nothing is sent.
        if (CheckUtil.isEmpty(userId)) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        JsonObject object = new JsonObject();
        // The caller's own id goes into the JSON body under "fansId", and the second parameter is
        // the first argument of postUserFollows. Example: user A following B sends B's id with the
        // body {"fansId": A}.
        object.addProperty("fansId", userId);
        RestClient.getInstance().getUserInfoService().postUserFollows(fansId, object, new Callback<UserFollowEntity>() {
            @Override
            public void success(UserFollowEntity userFollowEntity, Response response) {
                // On oper_code 1 the server message is toasted and the current list is reloaded,
                // so the isFriend values come from the server again; other codes are dropped with
                // no message.
                if (userFollowEntity.oper_code == 1) {
                    ToastUtil.toast(userFollowEntity.message);
                    if (userFollowEntity.oper_code == 1) {
                        if (type.equals("我的关注")) {
                            // The qualified name picks the field, the owner of the list, rather
                            // than the parameter of the same name.
                            getAttentionList(AttentionActivity.this.userId);
                        } else if (type.equals("我的粉丝")) {

                            getFansList(AttentionActivity.this.userId);
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("error==", retrofitError + "");
            }
        });
    }

    /**
     * 取消关注
     */
    private void deleteUserFollows(String userId, final AttentionEntity.Data entity) {
        if (CheckUtil.isEmpty(userId)) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        // The id to remove depends on the mode: userId for a followed row, fansId for a fan row.
        // With neither title, Id keeps its initial value.
        String Id = "";
        if (type.equals("我的关注")) {
            Id = entity.userId;
        } else if (type.equals("我的粉丝")) {
            Id = entity.fansId;
        }
        RestClient.getInstance().getUserInfoService().deleteUserFollows(userId, Id, new Callback<BaseEntity>() {
            @Override
            public void success(BaseEntity baseEntity, Response response) {
                // On oper_code 1 the toast shows data when present, else message. The row is then
                // marked 2 in place and redrawn without a reload, so a later tap on it goes to
                // getUserFollows in either listener.
                if (baseEntity.oper_code == 1) {
                    if (!CheckUtil.isEmpty(baseEntity.data)) {
                        ToastUtil.toast(baseEntity.data.toString());
                    } else {
                        ToastUtil.toast(baseEntity.message);
                    }
                    entity.isFriend = 2;
                    if (type.equals("我的关注")) {
                        adapter.notifyDataSetChanged();
                    } else if (type.equals("我的粉丝")) {
                        fansAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("error==", retrofitError + "");
            }
        });

    }

}
