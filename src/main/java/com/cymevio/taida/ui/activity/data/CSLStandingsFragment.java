/*
 * Shows a standings table for the year in ClubConfig.year, loaded from the data service, and
 * switches a MultiStateView between loading, content, empty and error. initWidget binds the views
 * and wires retry; initData then registers on the EventBus, runs the first fetchData and arms the
 * refresh button through DoReflesh, so initWidget must run first. The field year records the year
 * of the last response. Both the year-change event and becoming visible refetch only when that
 * year differs from ClubConfig.year.
 */
package com.cymevio.taida.ui.activity.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.kennyc.view.MultiStateView;
import com.cymevio.taida.R;
import com.cymevio.taida.config.ClubConfig;
import com.cymevio.taida.entity.data.LeagueMatchRank;
import com.cymevio.taida.entity.data.LeagueTable;
import com.cymevio.taida.eventbus.DataYearChangeEvent;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.adapter.data.ClubRankAdapter;
import com.cymevio.taida.ui.common.BaseFragment;
import com.cymevio.taida.ui.view.xlistview.XListView;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 中超积分榜
 */
public class CSLStandingsFragment extends BaseFragment {

    @Bind(R.id.XlDataSchedule)
    XListView XlDataSchedule;

    @Bind(R.id.multiStateView)
    MultiStateView multiStateView;

    @Bind(R.id.btnRetry)
    Button btnRetry;

    @Bind(R.id.tvEmptyInfo)
    TextView tvEmptyInfo;

    @Bind(R.id.csls_fab)
    ImageButton csls_fab;

    ClubRankAdapter adapter;
    /**
     * Year of the data last passed to handleData, 0 until a response arrives, so the visibility
     * and year-change checks keep refetching until then.
     */
    int year = 0;
    int myear= ClubConfig.year;

    /**
     * Request type sent to getClubRank; fetchData rewrites it by year before each call, inside
     * either the 1/12 pair or the 4/6 pair.
     */
    int type = 1;
    @Override
    public View onLibraryCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_data_standings, null);
    }

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        ButterKnife.bind(this, root);
        // Text shown in the empty state, which handleData selects when no rows come back.
        tvEmptyInfo.setText("本年度无数据");
        // Paging and pull-to-refresh are off because the whole table comes from one request;
        // refreshing goes through the floating button instead.
        XlDataSchedule.setPullLoadEnable(false);
        XlDataSchedule.setPullRefreshEnable(false);
        btnRetry.setOnClickListener(v -> fetchData());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            // Registers only when not already registered, so showing the fragment twice does not
            // double-register; a year changed while hidden is caught by the check below, since no
            // events arrived then.
            if(!EventBus.getDefault().isRegistered(this)){
                EventBus.getDefault().register(this);
                if(year!= ClubConfig.year){
                    fetchData();
                }
            }
        }else {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void initData() {
        super.initData();
        EventBus.getDefault().register(this);
        fetchData();
        DoReflesh();
    }

    private void fetchData(){
        myear= ClubConfig.year;
        multiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
        multiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);

        if (isNetworkConnected(getContext())&&myear== ClubConfig.year) {
            csls_fab.setVisibility(View.GONE);
        } else {
            csls_fab.setVisibility(View.GONE);
        }
        // Types 1, -1 and 12 become 12 for years before 2004 and 1 otherwise; e.g. year 2001 with
        // type 1 sends 12, and a later switch to 2010 sends 1 again.
        if(type==1||type==-1||type==12){

            if( ClubConfig.year<2004){
                type=12;
            }else {
                type=1;
            }
        }
        // Same rule for the 4/6 pair with 2003 as the cutoff: year 2002 gives 6, year 2003 gives
        // 4.
        if(type==4||type==6){

            if( ClubConfig.year<2003){
                type=6;
            }else {
                type=4;
            }
        }

        // The request runs on the io scheduler, passes through bindToLifecycle from the base
        // class, and is delivered on the main thread, so handleData and the view calls run on the
        // UI thread.
        RestClient.getInstance().getDataService().getClubRank(type, ClubConfig.year)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LeagueMatchRank>() {
                    @Override
                    public void call(LeagueMatchRank schedulesResponse) {
                        handleData(schedulesResponse.tag);
                        csls_fab.clearAnimation();
                    }
                }, throwable -> handleError(throwable));
    }

    /**
     * Stops the refresh animation, hides the button and shows the error state, whose retry button
     * calls fetchData again.
     */
    final void handleError(Throwable e) {
        csls_fab.clearAnimation();
        csls_fab.setVisibility(View.GONE);
        multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
        Logger.e(Log.getStackTraceString(e));
    }

    private void handleData(List<LeagueTable> list) {
        // year is set before the empty check, so an empty year also counts as loaded and is not
        // fetched again by a later event for that same year.
        year= ClubConfig.year;
        if (list == null || list.size() == 0) {
            multiStateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
            return;
        }
        multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
        // A new adapter is built on each response instead of updating the old one, so the list
        // always shows only the latest year.
        adapter = new ClubRankAdapter(getActivity(), list);
        XlDataSchedule.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        // Unregisters only if still registered, since hiding the fragment may already have
        // unregistered it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }
    /**
     * Called by EventBus when a DataYearChangeEvent is posted; the year check skips the reload
     * when the shown data already matches.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public void onEvent(DataYearChangeEvent event) {
        if (year != ClubConfig.year) {
            fetchData();
        }
    }
    /**
     * Sets the floating button's listener: a click starts the tip animation with a linear
     * interpolator and refetches. fetchData clears the animation on success, and handleError
     * clears it on failure.
     */
    public void DoReflesh() {

        csls_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.tip);
                LinearInterpolator lin = new LinearInterpolator();
                operatingAnim.setInterpolator(lin);

                 csls_fab.startAnimation(operatingAnim);
                fetchData();

            }
        });
    }

    /**
     * Returns true only when a context is given and the active network reports itself available; a
     * null context or no active network gives false.
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }
}
