/*
 * Shows side-by-side statistics for two teams of one match in a pull-to-refresh list, and switches
 * a MultiStateView between loading, content and error. The match id comes from the fragment
 * arguments. fetchData runs on initData, on retry, when the fragment is shown again, and when a
 * CompetitionDataChangeEvent carries a new id. handleData and addList turn each successful
 * response into rows in the shared listhome, and a fresh adapter is set on the list each time. The
 * fragment registers with EventBus while creating its view and unregisters when the view is
 * destroyed.
 */
package com.cymevio.taida.ui.activity.competition;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.kennyc.view.MultiStateView;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.data.MatchStat;
import com.cymevio.taida.eventbus.CompetitionDataChangeEvent;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.adapter.competition.StatAdapterRec;
import com.cymevio.taida.ui.common.BaseFragment;
import com.cymevio.taida.ui.view.recyclerView.PullBaseView;
import com.cymevio.taida.ui.view.recyclerView.PullRecyclerView;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class StatFragment extends BaseFragment implements PullBaseView.OnRefreshListener {

    @Bind(R.id.multiStateView)
    MultiStateView multiStateView;
    @Bind(R.id.btnRetry)
    Button btnRetry;
    @Bind(R.id.tvEmptyInfo)
    TextView tvEmptyInfo;
    @Bind(R.id.rvStats)
    PullRecyclerView rvStats;
    /**
     * Set by addList from the response; which entry is home depends on clubType, not only on list
     * position.
     */
    MatchStat.TagBean homeTeam;
    MatchStat.TagBean guestTeam;
    /**
     * Rows shown by the adapter; each response clears and refills this list before a new adapter
     * wraps it, while an error leaves it untouched.
     */
    private List<DetaillData> listhome = new ArrayList<>();
    private StatAdapterRec adapterRec;
    private LinearLayoutManager manager;
    /**
     * Current match id; an event replaces it, so later retries and re-shows fetch the new match.
     */
    private String id = "0";
    public static StatFragment newInstance(){
        return new StatFragment();
    }

    @Override
    public View onLibraryCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold the id before the view is created; newInstance sets none, and a
        // missing key leaves id null.
        id = getArguments().getString("id");
        // Paired with the unregister in onDestroyView, so onEvent is reached only while the view
        // exists.
        EventBus.getDefault().register(this);
        manager = new LinearLayoutManager(getContext());
        return inflater.inflate(R.layout.fragment_stat, null);
    }

    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        ButterKnife.bind(this, view);
        tvEmptyInfo.setText(R.string.no_data);
        btnRetry.setOnClickListener(v -> fetchData(id));
        rvStats.setOnRefreshListener(this);
        // Header and footer stay hidden, and the refresh callbacks below only end the gesture
        // without loading anything.
        rvStats.goneHeadView();
        rvStats.goneView();
    }
    @Override
    public void initData() {
        super.initData();
        fetchData(id);
    }
    private void fetchData(String id){
        // Loading comes first; both response branches switch to content, and failures go to
        // handleError.
        multiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
        RestClient.getInstance().getDataService()
                .getLeagueStat(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Action1<MatchStat>() {
                    @Override
                    public void call(MatchStat matchStatResponses) {
                        // A null response or a missing tag list is not treated as an error: the
                        // list shows thirteen zero rows instead.
                        if (matchStatResponses!=null && matchStatResponses.getTag()!=null) {
                            multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
                            MatchStat.TagBean tagBean = new MatchStat.TagBean();
                            // pad with empty entries so that both teams can be read
                            while (matchStatResponses.getTag().size() < 2) {
                                // The same empty instance is added each time, and the response's
                                // own list grows. With one real entry whose clubType is not "1",
                                // that entry becomes the guest and the empty one the home team.
                                matchStatResponses.getTag().add(tagBean);
                            }

                            List<MatchStat.TagBean> statbeans = matchStatResponses.getTag();
                            handleData(statbeans);
                        } else {
                            multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
                            listhome.clear();
                            // These thirteen rows match the first thirteen that addList always
                            // keeps, with the same boolean flags; the four optional rows are left
                            // out.
                            listhome.add(new DetaillData("控球率", "0", "0", true));
                            listhome.add(new DetaillData("射门总数", "0", "0", false));
                            listhome.add(new DetaillData("射正球门", "0", "0", false));
                            listhome.add(new DetaillData("传球次数", "0", "0", false));
                            listhome.add(new DetaillData("传球成功率", "0", "0", true));
                            listhome.add(new DetaillData("任意球", "0", "0", false));
                            listhome.add(new DetaillData("角球", "0", "0", false));
                            listhome.add(new DetaillData("界外球", "0", "0", false));
                            listhome.add(new DetaillData("越位", "0", "0", false));
                            listhome.add(new DetaillData("犯规", "0", "0", false));
                            listhome.add(new DetaillData("黄牌", "0", "0", false));
                            listhome.add(new DetaillData("红牌", "0", "0", false));
                            listhome.add(new DetaillData("净比赛时间", "0", "0", false));
                            adapterRec = new StatAdapterRec(getActivity(),listhome);
                            rvStats.setLayoutManager(manager);
                            rvStats.setAdapter(adapterRec);
                        }
                    }
                },throwable -> handleError(throwable));
    }


    /**
     * Attaches a new adapter over the rebuilt list rather than notifying the old one, so any
     * earlier adapter is dropped.
     */
    private void handleData(List<MatchStat.TagBean> statsbeans) {
        listhome.clear();
        addList(statsbeans);
        adapterRec = new StatAdapterRec(getActivity(),listhome);
        adapterRec = new StatAdapterRec(getActivity(),listhome);
        rvStats.setLayoutManager(manager);
        rvStats.setAdapter(adapterRec);
    }

    private void addList(List<MatchStat.TagBean> stats) {
        int first = 0;
        int secend = 1;
        Logger.e(stats.get(0).clubType+"");
        // clubType "1" on the first entry makes it the home team; any other value, null included,
        // makes the second entry home. Example: tags [X with clubType "2", Y] give home Y and
        // guest X.
        if (stats.get(0).clubType != null && stats.get(0).clubType.equals("1")) {
            first = 0;
            secend = 1;
        }else {
            first = 1;
            secend = 0;
        }

        homeTeam = stats.get(first);
        guestTeam = stats.get(secend);
        // Seventeen rows at indexes 0 to 16, in this exact order, which the removals below rely
        // on.
        listhome.add(new DetaillData("控球率", homeTeam.possession, guestTeam.possession, true));
        listhome.add(new DetaillData("射门总数", homeTeam.toShoot, guestTeam.toShoot, false));
        listhome.add(new DetaillData("射正球门", homeTeam.inTarget, guestTeam.inTarget, false));
        listhome.add(new DetaillData("传球次数", homeTeam.passTimes, guestTeam.passTimes, false));
        listhome.add(new DetaillData("传球成功率", homeTeam.passCompl, guestTeam.passCompl, true));
        listhome.add(new DetaillData("任意球", homeTeam.freeKick, guestTeam.freeKick, false));
        listhome.add(new DetaillData("角球", homeTeam.corner, guestTeam.corner, false));
        listhome.add(new DetaillData("界外球", homeTeam.outOfBounds, guestTeam.outOfBounds, false));
        listhome.add(new DetaillData("越位", homeTeam.offside, guestTeam.offside, false));
        listhome.add(new DetaillData("犯规", homeTeam.fouls, guestTeam.fouls, false));
        listhome.add(new DetaillData("黄牌", homeTeam.yellowCards, guestTeam.yellowCards, false));
        listhome.add(new DetaillData("红牌", homeTeam.redCards, guestTeam.redCards, false));
        listhome.add(new DetaillData("净比赛时间", homeTeam.realMatchAt, guestTeam.realMatchAt, false));
        listhome.add(new DetaillData("停顿次数", homeTeam.pauses, guestTeam.pauses, false));
        listhome.add(new DetaillData("抢断", homeTeam.steal, guestTeam.steal, false));
        listhome.add(new DetaillData("抢断成功率", homeTeam.stealRate, guestTeam.stealRate, true));
        listhome.add(new DetaillData("跑动距离", homeTeam.runningDis, guestTeam.runningDis, false));

        // drop optional rows, from the last one back, when neither team has a value
        if (homeTeam.runningDis == null && guestTeam.runningDis == null) {
            listhome.remove(16);
        }
        if (homeTeam.stealRate == null && guestTeam.stealRate == null) {
            listhome.remove(15);
        }
        if (homeTeam.steal == null && guestTeam.steal == null) {
            listhome.remove(14);
        }
        if (homeTeam.pauses == null && guestTeam.pauses == null) {
            listhome.remove(13);
        }
    }


    /**
     * The error view offers the retry button, which fetches again with the current id; visibility
     * is forced and the stack trace is logged.
     */
    final void handleError(Throwable throwable) {
        multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
        multiStateView.setVisibility(View.VISIBLE);
        Logger.e(Log.getStackTraceString(throwable));
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this for each posted CompetitionDataChangeEvent. A null message is ignored;
     * otherwise the id is stored and fetched at once.
     */
    public void onEvent(CompetitionDataChangeEvent event){
        if (event.getMsg()!=null){
            id = event.getMsg();
            fetchData(event.getMsg());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refetches every time the fragment becomes visible, using the id last set by the
        // arguments or an event.
        if (!hidden){
            fetchData(id);
        }
    }

    @Override
    public void onHeaderRefresh(PullBaseView view) {
        rvStats.onHeaderRefreshComplete();
    }

    @Override
    public void onFooterRefresh(PullBaseView view) {
        rvStats.onFooterRefreshComplete();
    }


    /**
     * One list row: a label, the home and guest values kept as strings (null when the response
     * lacks them), and a per-row boolean flag. As a non-static inner class, each instance holds a
     * reference to the fragment.
     */
    public class DetaillData {
        public String tittle;
        public String homeGoal;
        public String guestGoal;
        public boolean perent;
        public DetaillData(String tittle, String homeGoal, String guestGoal,boolean perent) {
            this.tittle = tittle;
            this.homeGoal = homeGoal;
            this.guestGoal = guestGoal;
            this.perent = perent;
        }
    }

}
