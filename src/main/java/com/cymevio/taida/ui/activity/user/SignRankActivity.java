/*
 * Shows a ranking of users by sign-in streak, with a separate header row for the current user.
 * initWidget creates the list adapter and starts two independent Retrofit requests through
 * iniData. One request fills the adapter with ranking entries. The other runs only for a logged-in
 * user: it gives the adapter that user's id and fills the header row views. Each response is
 * handled on its own, so the list and the header can appear in either order.
 */
package com.cymevio.taida.ui.activity.user;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.galvino.library.swiperefresh.XListView;
import com.galvino.library.util.CheckUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.user.SignRankEntity;
import com.cymevio.taida.entity.user.UserInfoCount;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.adapter.user.SignRankAdapter;
import com.cymevio.taida.ui.common.BaseActivity;
import com.cymevio.taida.util.PicassoManager;
import com.cymevio.taida.util.UserManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SignRankActivity extends BaseActivity {
    /**
     * Bound by SignRankActivity$$ViewBinder, whose field names must stay identical to these,
     * including this one's spelling.
     */
    @Bind(R.id.activity_sing_rank_xListView)
    XListView activity_sing_rank_xListView;
    /**
     * Created in initWidget; both request callbacks write into it, so it must exist before either
     * request is sent.
     */
    private SignRankAdapter adapter;
    @Bind(R.id.activity_sign_rank_item_num)
    TextView activity_sign_rank_item_num;
    @Bind(R.id.activity_sign_rank_item_user_icon)
    ImageView activity_sign_rank_item_user_icon;
    @Bind(R.id.activity_sign_rank_item_name)
    TextView activity_sign_rank_item_name;
    @Bind(R.id.activity_sign_rank_item_type)
    TextView activity_sign_rank_item_type;
    /**
     * The five fields from activity_sign_rank_item_num down to this one make up the current user's
     * own row, separate from the list.
     */
    @Bind(R.id.activity_sign_rank_item_days)
    TextView activity_sign_rank_item_days;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any view lookups or bindings can find these ids.
        setContentView(R.layout.activity_sign_rank);
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        setCommonTitle("连续签到排行榜");
        // The shared back-button listener simply finishes the screen.
        setCommonLeft(R.drawable.common_back_selector, "返回", listener);
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        // The adapter is attached before iniData runs, because both callbacks call methods on it.
        adapter = new SignRankAdapter(this);
        activity_sing_rank_xListView.setAdapter(adapter);
        iniData();
    }
    private void iniData() {
        // The count is passed to the service as a string, unchanged.
        getStatisticsList("50");
        // With no union user id there is nobody to look up, so the header row keeps the layout's
        // defaults.
        if (!CheckUtil.isEmpty(UserManager.getInstance().getUnionUserId())) {
            getUserInfo(UserManager.getInstance().getUnionUserId());
        }
    }

    @Override
    protected void setWidgetState() {
        super.setWidgetState();
    }
    /**
     * On success the entries in the response's tag are appended to the adapter. A null entity or
     * an empty tag adds nothing, and a failure is only logged.
     */
    private void getStatisticsList(String getGetStatistics){
        RestClient.getInstance()
                .getUserInfoService()
                .getStatistics(getGetStatistics, new Callback<SignRankEntity>() {
                    @Override
                    public void success(SignRankEntity signRankEntity, Response response) {
                        if(!CheckUtil.isEmpty(signRankEntity) && !CheckUtil.isEmpty(signRankEntity.tag)) {
                            adapter.addData(signRankEntity.tag);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.d("error==", "" + error);

                    }
                });
    }
    /**
     * Fills the header row from the user record. Each field is written only when it is non-empty,
     * so missing values keep whatever the layout shows.
     */
    private void getUserInfo(String userId){
        RestClient.getInstance()
                .getUserInfoService()
                .getUserInfo(userId, new Callback<UserInfoCount>() {
                    @Override
                    public void success(final UserInfoCount userInfoCount, Response response) {
                        if(!CheckUtil.isEmpty(userInfoCount)&& !CheckUtil.isEmpty(userInfoCount.tag)) {
                            // The adapter receives the user id before any header text is set, as
                            // soon as a record arrives.
                            adapter.UserId(userInfoCount.tag.userId);
                            if(!CheckUtil.isEmpty(userInfoCount.tag.rank)) {
                                // Concatenating with an empty string turns the rank into text; for
                                // example, rank 7 shows as "7".
                                activity_sign_rank_item_num.setText("" + userInfoCount.tag.rank);
                            }
                            if(!CheckUtil.isEmpty(userInfoCount.tag.portrait)){
                                // Posting delays the load until the ImageView has been laid out.
                                // Before layout its measured width and height are still 0, which
                                // would go into the scaled image URL.
                                activity_sign_rank_item_user_icon.post(new Runnable() {
                                    public void run() {
                                        PicassoManager.setImage(
                                                SignRankActivity.this,
                                                PicassoManager.getScaledImageUrl(userInfoCount.tag.portrait, activity_sign_rank_item_user_icon.getMeasuredWidth(), activity_sign_rank_item_user_icon.getMeasuredHeight()),
                                                R.drawable.circle_list_user_icon,   // 加载中显示小图
                                                R.drawable.circle_list_user_icon,               // 加载失败显示小图
                                                activity_sign_rank_item_user_icon);         // 设置ImageView
                                    }
                                });
                            }else {
                                // With no portrait, the placeholder used for loading and errors is
                                // shown directly.
                                activity_sign_rank_item_user_icon.setImageResource(R.drawable.circle_list_user_icon);
                            }
                            if (!CheckUtil.isEmpty(userInfoCount.tag.nickName)) {
                                activity_sign_rank_item_name.setText(userInfoCount.tag.nickName);
                            }
                            if(!CheckUtil.isEmpty(userInfoCount.tag.level)) {
                                // The level gets an "Lv" prefix; level 3 shows as "Lv3".
                                activity_sign_rank_item_type.setText("Lv"+ userInfoCount.tag.level);
                            }
                            if (!CheckUtil.isEmpty(userInfoCount.tag.maxDays)) {
                                // The streak length gets the "天" (day) suffix; maxDays 12 shows as
                                // "12天".
                                activity_sign_rank_item_days.setText(userInfoCount.tag.maxDays + "天");
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.d("error==",""+error);
                    }
                });
    }
    /**
     * Set up as a field initializer, so it already exists when initHeader passes it to the header.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SignRankActivity.this.finish();
        }
    };
}
