/*
 * Shows a user's recent topics in a list that supports pull-to-refresh and load-more. The user id
 * is read in initWidget, and every onResume reloads the first page. A refresh replaces the rows,
 * and load-more appends the "history" page that follows the cursor kept in time. Tapping an item
 * stores its section, topic and author ids in preferences and opens the topic detail screen.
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
import com.galvino.library.util.PreferencesUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.config.ClubConfig;
import com.cymevio.taida.entity.circle.CircleHomeLoadEntity;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.activity.circle.InvitationDetailActivity;
import com.cymevio.taida.ui.adapter.circle.RecentNewsAdapter;
import com.cymevio.taida.ui.common.BaseActivity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 最新动态
 */
public class RecentNewsActivity extends BaseActivity {
    public static final String INTENT_USERID = "userId";
    @Bind(R.id.activity_recent_news_xListView)
    protected XListView activity_recent_news_xListView;
    @Bind(R.id.no_data)
    TextView no_data;
    private RecentNewsAdapter adapter;
    private String userId;
    /**
     * Paging cursor set to the timestamp of the last item on the most recently loaded page. It
     * stays empty until a page with a timestamp arrives, so a load-more before that sends an empty
     * cursor.
     */
    public String time ="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_news);
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        setCommonTitle("最新动态");
        setCommonLeft(R.drawable.common_back_selector,"返回",new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // The launching intent must carry extras with the user id. Without an id, no request is
        // ever made.
        userId=getIntent().getExtras().getString(INTENT_USERID);
        adapter = new RecentNewsAdapter(this, new RecentNewsAdapter.CircleListener() {
            @Override
            public void UserIconOnclick(CircleHomeLoadEntity.Data.TopicsData data) {

            }

            @Override
            public void ItemOnClick(CircleHomeLoadEntity.Data.TopicsData data) {
                // An item opens only if it has a section id, a topic id and an author with a user
                // id. If any of these is missing, the tap does nothing.
                if (CheckUtil.isEmpty(data.sectionId)) {
                    return;
                }
                if (CheckUtil.isEmpty(data.topicId)) {
                    return;
                }
                if (!CheckUtil.isEmpty(data.user)
                        && !CheckUtil.isEmpty(data.user.userId)) {
                    startIntent(data.sectionId + "", data.topicId + "", data.user.userId);
                }
            }
        });
        activity_recent_news_xListView.setAdapter(adapter);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The first page reloads every time the screen returns to the foreground, for example
        // after coming back from the detail screen. That load replaces any rows added by
        // load-more.
        initData();
    }
    /**
     * The detail screen receives the three ids through shared preferences under ClubConfig keys
     * rather than intent extras. The intent_type extra and the static CheckStatus are set before
     * the launch.
     */
    private void startIntent(String sectionId,String topicId,String userId){
        Intent intent = new Intent(this, InvitationDetailActivity.class);
        PreferencesUtil.putPreferences(ClubConfig.INVITATIONDETAIL_SECTIONID,sectionId);
        PreferencesUtil.putPreferences(ClubConfig.INVITATIONDETAIL_TOPICID,topicId);
        PreferencesUtil.putPreferences(ClubConfig.INVITATIONDETAIL_USERID,userId);
        intent.putExtra("intent_type",1002);
        InvitationDetailActivity.CheckStatus= "400";
        startActivity(intent);
    }
    private void initData(){
        if(!CheckUtil.isEmpty(userId)){
            getData(userId,false);
        }
    }
    @Override
    protected void setWidgetState() {
        super.setWidgetState();
        activity_recent_news_xListView.setOnRefreshListener(new XListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(!CheckUtil.isEmpty(userId)){
                    getData(userId,true);
                }
            }
        });
        activity_recent_news_xListView.setOnLoadMoreListener(true, new XListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!CheckUtil.isEmpty(userId)) {
                    getLoadData(userId,"history",time);
                }
            }
        });
    }

    /**
     * Both paths replace the rows: a refresh calls resetData, and the initial load clears and then
     * adds. The refresh indicator stops on success and on failure. If the outer data is null, only
     * the indicator is stopped.
     */
    private void getData(final String userId, final boolean isRefresh){
        RestClient.getInstance().getCircleService().getUserTopic(userId, new Callback<CircleHomeLoadEntity>() {
            @Override
            public void success(CircleHomeLoadEntity circleHomeLoadEntity, Response response) {
                activity_recent_news_xListView.stopRefresh();
                if( !CheckUtil.isEmpty(circleHomeLoadEntity.data)){
                    if(!CheckUtil.isEmpty(circleHomeLoadEntity.data.data)) {
                        activity_recent_news_xListView.setVisibility(View.VISIBLE);
                        activity_recent_news_xListView.showOrHideFooter(true);
                        no_data.setVisibility(View.GONE);
                        if (isRefresh) {
                            adapter.resetData(circleHomeLoadEntity.data.data);
                        } else {
                            adapter.Clear();
                            adapter.addData(circleHomeLoadEntity.data.data);
                        }
                        // Advances the cursor to the last item's timestamp. For example, if the
                        // page ends with timestamp 1500, time becomes "1500" and the next
                        // load-more sends ("history", "1500"). An empty timestamp keeps the
                        // previous cursor.
                        if (!CheckUtil.isEmpty(circleHomeLoadEntity.data.data.get(circleHomeLoadEntity.data.data.size() - 1).timestamp)) {
                            time = circleHomeLoadEntity.data.data.get(circleHomeLoadEntity.data.data.size() - 1).timestamp+"";
                        }
                    }else {
                        // An empty first page clears the list, hides the footer, ends load-more
                        // and shows the no-data label instead of the list.
                        adapter.Clear();
                        activity_recent_news_xListView.showOrHideFooter(false);
                        activity_recent_news_xListView.stopLoadMore();
                        no_data.setVisibility(View.VISIBLE);
                        activity_recent_news_xListView.setVisibility(View.GONE);
                    }
                }
            }
            @Override
            public void failure(RetrofitError error) {
                Log.d("error==", error + "");
                activity_recent_news_xListView.stopRefresh();
            }
        });
    }
    /**
     * The time parameter hides the field, so the cursor update below must write through
     * RecentNewsActivity.this. Non-empty pages are appended, and an empty page hides the footer to
     * mark that no more pages remain.
     */
    private void getLoadData(String userId, String Category, final String time){
        RestClient.getInstance().getCircleService().getUserTopic(userId, Category, time, new Callback<CircleHomeLoadEntity>() {
            @Override
            public void success(CircleHomeLoadEntity circleHomeLoadEntity, Response response) {
                if( !CheckUtil.isEmpty(circleHomeLoadEntity.data) ){
                    if(!CheckUtil.isEmpty(circleHomeLoadEntity.data.data)) {
                        adapter.addData(circleHomeLoadEntity.data.data);
                        if (!CheckUtil.isEmpty(circleHomeLoadEntity.data.data.get(circleHomeLoadEntity.data.data.size() - 1).timestamp)) {
                            RecentNewsActivity.this.time = circleHomeLoadEntity.data.data.get(circleHomeLoadEntity.data.data.size() - 1).timestamp+"";
                        }
                        activity_recent_news_xListView.stopLoadMore();
                    }else {
                        activity_recent_news_xListView.showOrHideFooter(false);
                        activity_recent_news_xListView.stopLoadMore();
                    }
                }
            }
            @Override
            public void failure(RetrofitError error) {
                // A failed load-more only logs the error and stops the loading indicator. The
                // cursor keeps its value, so the next attempt requests the same page.
                Log.d("error==", error + "");
                activity_recent_news_xListView.stopLoadMore();
            }
        });
    }
}
