/*
 * Shows a head-to-head history list for an id read from the fragment arguments, with loading,
 * empty, error and content states handled by a MultiStateView. initWidget binds the views and
 * reads the id, then initData starts the first fetch. fetchData runs the request on an IO thread,
 * delivers the result on the main thread, ties the subscription to the fragment lifecycle and
 * routes it to handleData or handleError. The fragment is registered with EventBus from view
 * creation until onDestroyView. A CompetitionDataChangeEvent replaces the id and refetches, and
 * becoming visible again also refetches with the current id.
 */
package com.cymevio.taida.ui.activity.competition;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.kennyc.view.MultiStateView;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.data.LeagueCalendarHistory;
import com.cymevio.taida.eventbus.CompetitionDataChangeEvent;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.adapter.competition.HistoryAdapter;
import com.cymevio.taida.ui.common.BaseFragment;
import com.cymevio.taida.ui.view.xlistview.XListView;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HistoryFragment extends BaseFragment {

    @Bind(R.id.history_p)
    RelativeLayout history_p;
    @Bind(R.id.tvRecent)
    TextView tvRecent;

    public HistoryFragment() {
    }

    HistoryAdapter adapter;
    @Bind(R.id.rvHistory)
    XListView rvHistory;
    @Bind(R.id.multiStateView)
    MultiStateView multiStateView;

    @Bind(R.id.btnRetry)
    Button btnRetry;
    @Bind(R.id.tvEmptyInfo)
    TextView tvEmptyInfo;
    public static HistoryFragment instance = null;
    /**
     * Returns a fresh fragment without arguments; initWidget reads getArguments().getString("id"),
     * so a caller has to attach a Bundle with that key first.
     */
    public static HistoryFragment newInstance() {
        HistoryFragment f = new HistoryFragment();
        return f;
    }

    @Override
    public View onLibraryCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration happens here and is undone in onDestroyView, so events arrive only while
        // the view exists.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.fragment_history, null);
    }

    /**
     * Holds "0" until initWidget replaces it from the arguments; onEvent also overwrites it, so
     * retries and visibility changes use the newest id.
     */
    String id = "0";

    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);
        ButterKnife.bind(this, parentView);
        id = getArguments().getString("id");
        tvEmptyInfo.setText("无数据");
        // The lambda reads the id field at click time, so after an event changes it, a retry
        // targets the new id.
        btnRetry.setOnClickListener(v -> fetchData(id));
        // Both pull gestures are off, so the list changes only when a fetch completes.
        rvHistory.setPullLoadEnable(false);
        rvHistory.setPullRefreshEnable(false);
        rvHistory.setShieldScroll(false);

    }

    @Override
    public void initData() {
        super.initData();
        fetchData(id);
    }

    private void fetchData(String id) {
        // The loading state stays until handleData or handleError replaces it.
        multiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
        RestClient.getInstance().getDataService().getLeagueCalendarHistory(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(this::handleData, this::handleError);

    }

    final void handleData(final LeagueCalendarHistory history) {
        // A null response, a null list or an empty list all show the empty state, whose text
        // initWidget set to 无数据.
        if (null == history || null == history.tag.array || history.tag.array.size() == 0) {
            multiStateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
        } else {
            multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
            // Joins the win, draw and loss counts from the tag; for example 3, 1 and 1 end the
            // text with 3胜1平1负.
            tvRecent.setText("近5场交锋 示例球队 " + history.tag.win + "胜" + history.tag.draw + "平" + history.tag.lost + "负");
            // A new adapter is built for each successful response, so every fetch fully replaces
            // the shown list.
            adapter = new HistoryAdapter(getActivity(), history.tag.array);
            rvHistory.setAdapter(adapter);
        }
    }

    final void handleError(final Throwable e) {
        multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
        // The full stack trace goes to Logger, while the view switches to its error state.
        Logger.e(Log.getStackTraceString(e));
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    public void onEvent(CompetitionDataChangeEvent event) {
        // Events with a null message are ignored; otherwise the id is stored before fetching so
        // later retries and visibility changes use it.
        if (event.getMsg() != null) {
            id = event.getMsg();
            fetchData(event.getMsg());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again it refetches, so switching back reloads instead of
        // reusing the last result.
        if (!hidden) {
            fetchData(id);
        }
    }
}
