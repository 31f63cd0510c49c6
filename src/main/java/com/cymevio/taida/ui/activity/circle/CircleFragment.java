package com.cymevio.taida.ui.activity.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galvino.library.util.CheckUtil;
import com.galvino.library.util.PreferencesUtil;
import com.galvino.library.util.ToastUtil;
import com.google.gson.Gson;
import com.quatevel.wechatrecodervideolibrary.WechatRecoderActivity;
import com.cymevio.taida.R;
import com.cymevio.taida.config.ClubConfig;
import com.cymevio.taida.entity.circle.CircleHomeEntity;
import com.cymevio.taida.entity.circle.CircleHomeLoadEntity;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.activity.login.LoginActivity;
import com.cymevio.taida.ui.activity.user.OtherUserActivity;
import com.cymevio.taida.ui.adapter.circle.CircleAdapter;
import com.cymevio.taida.ui.common.BaseFragment;
import com.cymevio.taida.ui.view.xlistview.XListView;
import com.cymevio.taida.util.CommonDialog;
import com.cymevio.taida.util.UserManager;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The circle (fans' forum) tab: the club's board with its topics, newest first. The first page
 * comes from the board itself (section and topics); later pages ask for the topics older than the
 * last one shown, sending the page under "method" and that topic's timestamp. The board's section
 * becomes ClubConfig.selectionId, which posting and the topic detail read. Shown again after a
 * like, reply, post or deletion (ClubConfig.Change "1"), it reloads from the first page.
 */
public class CircleFragment extends BaseFragment implements XListView.IXListViewListener {

    /**
     * The club's own board on the group backend.
     */
    public static final String HOME_SECTION = "1";

    private XListView circle_xListView;
    private CircleAdapter adapter;
    private int page = 1;

    public static CircleFragment newInstance() {
        return new CircleFragment();
    }

    @Override
    public View onLibraryCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_circle, null);
    }

    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        FrameLayout circle_parent = (FrameLayout) view.findViewById(R.id.circle_parent);
        circle_xListView = (XListView) view.findViewById(R.id.circle_xListView);
        circle_xListView.setPullRefreshEnable(true);
        circle_xListView.setPullLoadEnable(true);
        circle_xListView.setAutoLoadEnable(false);
        circle_xListView.setXListViewListener(this);
        adapter = new CircleAdapter(activity, new CircleAdapter.CircleListener() {
            @Override
            public void ItemOnClick(CircleHomeEntity.CircleData.Topics.TopicsData topicsData) {
                PreferencesUtil.putPreferences("REPLAY", "no");
                gotoTopic(topicsData);
            }

            @Override
            public void UserIconOnclick(CircleHomeEntity.CircleData.Topics.TopicsData topicsData) {
                if (CheckUtil.isEmpty(UserManager.getInstance().getUnionUserId())) {
                    startActivity(new Intent(activity, LoginActivity.class));
                    return;
                }
                Intent intent = new Intent(activity, OtherUserActivity.class);
                intent.putExtra("userId", "" + topicsData.authorId);
                startActivity(intent);
            }

            @Override
            public void ReplayOnClick(CircleHomeEntity.CircleData.Topics.TopicsData topicsData) {
                // The detail screen opens with its reply bar up.
                PreferencesUtil.putPreferences("REPLAY", "ok");
                gotoTopic(topicsData);
            }
        }, circle_parent);
        circle_xListView.setAdapter(adapter);
        view.findViewById(R.id.circle_issue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckUtil.isEmpty(UserManager.getInstance().getUnionUserId())) {
                    startActivity(new Intent(activity, LoginActivity.class));
                } else {
                    // Pictures and text, or a recorded video.
                    CommonDialog.getInstance().commonTwoChoiceDialog(activity, "发布图文", "拍摄视频", new CommonDialog.TwoChoiceListener() {
                        @Override
                        public void cancalClick() {
                        }

                        @Override
                        public void lowerClick() {
                            // The clip goes on to a video post.
                            Intent post = new Intent(activity, IssueActivity.class);
                            post.putExtra(IssueActivity.TYPE, 102);
                            startActivity(new Intent(activity, WechatRecoderActivity.class).putExtra(WechatRecoderActivity.EXTRA_NEXT, post));
                        }

                        @Override
                        public void upperClick() {
                            // A new post opens on the kept draft (title, content, mentions), with no pictures yet.
                            Intent intent = new Intent(activity, IssueActivity.class);
                            intent.putExtra(IssueActivity.TYPE, 1000);
                            startActivity(intent);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        loadHome();
    }

    /**
     * The ids reach the detail screen through preferences and ClubConfig.selectionId, as from
     * the other topic lists.
     */
    private void gotoTopic(CircleHomeEntity.CircleData.Topics.TopicsData topicsData) {
        ClubConfig.selectionId = "" + topicsData.sectionId;
        PreferencesUtil.putPreferences(ClubConfig.INVITATIONDETAIL_SECTIONID, "" + topicsData.sectionId);
        PreferencesUtil.putPreferences(ClubConfig.INVITATIONDETAIL_TOPICID, topicsData.topicId);
        PreferencesUtil.putPreferences(ClubConfig.INVITATIONDETAIL_USERID, topicsData.authorId);
        InvitationDetailActivity.CheckStatus = "400";
        Intent intent = new Intent(activity, InvitationDetailActivity.class);
        intent.putExtra("intent_type", 1002);
        startActivity(intent);
    }

    /**
     * First page: the board, its section and its topics.
     */
    public void loadHome() {
        RestClient.getInstance().getCircleService().getCircleHome(HOME_SECTION, new Callback<CircleHomeEntity>() {
            @Override
            public void success(CircleHomeEntity circleHomeEntity, Response response) {
                circle_xListView.stopRefresh();
                if (circleHomeEntity == null || circleHomeEntity.oper_code != 1 || circleHomeEntity.data == null) {
                    ToastUtil.toast(circleHomeEntity == null ? "加载失败" : circleHomeEntity.message);
                    return;
                }
                page = 1;
                ClubConfig.selectionId = "" + circleHomeEntity.data.section.sectionId;
                adapter.resetData(circleHomeEntity.data.topics.data);
            }

            @Override
            public void failure(RetrofitError error) {
                circle_xListView.stopRefresh();
                ToastUtil.toast("请检测你的网络!");
            }
        });
    }

    /**
     * Next page: the topics older than the last one shown. The list answer has the same fields as
     * the board's topics, so it is read into that type.
     */
    private void loadMore() {
        List<CircleHomeEntity.CircleData.Topics.TopicsData> shown = adapter.getLibraryAdapterList();
        String timestamp = shown.isEmpty() ? "" : "" + shown.get(shown.size() - 1).timestamp;
        RestClient.getInstance().getCircleService().getCircleHome(HOME_SECTION, "" + (page + 1), timestamp, new Callback<CircleHomeLoadEntity>() {
            @Override
            public void success(CircleHomeLoadEntity loadEntity, Response response) {
                circle_xListView.stopLoadMore();
                if (loadEntity == null || loadEntity.oper_code != 1 || loadEntity.data == null
                        || CheckUtil.isEmpty(loadEntity.data.data)) {
                    ToastUtil.toast("没有更多了");
                    return;
                }
                Gson gson = new Gson();
                CircleHomeEntity.CircleData.Topics topics = gson.fromJson(gson.toJson(loadEntity.data),
                        CircleHomeEntity.CircleData.Topics.class);
                page++;
                adapter.addData(topics.data);
            }

            @Override
            public void failure(RetrofitError error) {
                circle_xListView.stopLoadMore();
                ToastUtil.toast("请检测你的网络!");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshIfChanged();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshIfChanged();
        }
    }

    private void refreshIfChanged() {
        if ("1".equals(ClubConfig.Change) && adapter != null) {
            ClubConfig.Change = "0";
            loadHome();
        }
    }

    @Override
    public void onRefresh() {
        loadHome();
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }
}
