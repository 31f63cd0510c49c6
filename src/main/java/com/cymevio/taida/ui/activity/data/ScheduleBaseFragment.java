/*
 * Abstract fragment that loads one year's match schedule for a competition type chosen by the
 * subclass and shows it in a list with loading, error and empty states. initWidget binds the views
 * and reads the type, initData starts the first fetchData and registers for EventBus events, and
 * onDestroyView unregisters. fetchData maps the type to the code the selected year
 * (ClubConfig.year) needs, then requests the schedule and, in parallel, the next match id.
 * handleData fills the adapter and records the loaded year. Year-change and refresh events,
 * showing the fragment again, and the retry and refresh buttons all lead back to fetchData.
 */
package com.cymevio.taida.ui.activity.data;

import android.content.Context;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galvino.library.util.ToastUtil;
import com.kennyc.view.MultiStateView;
import com.cymevio.taida.R;
import com.cymevio.taida.config.ClubConfig;
import com.cymevio.taida.entity.data.BaselLeagueCalendar;
import com.cymevio.taida.entity.data.LeagueCalnder;
import com.cymevio.taida.entity.home.LeagueCalendar;
import com.cymevio.taida.eventbus.DataRefreshEvent;
import com.cymevio.taida.eventbus.DataYearChangeEvent;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.activity.competition.CompetitionActivity;
import com.cymevio.taida.ui.adapter.data.ScheduleAdapter;
import com.cymevio.taida.ui.common.BaseFragment;
import com.cymevio.taida.ui.view.xlistview.XListView;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 赛程
 */
public abstract class ScheduleBaseFragment extends BaseFragment{

    /**
     * Year whose schedule was last shown, 0 until the first successful load; compared with
     * ClubConfig.year to skip refetching when the year has not changed.
     */
    int year = 0;
    int myear = Calendar.getInstance().get(Calendar.YEAR);
    ScheduleAdapter adapter;
    @Bind(R.id.XlDataSchedule)
    XListView XlDataSchedule;
    @Bind(R.id.multiStateView)
    MultiStateView multiStateView;
    @Bind(R.id.btnRetry)
    Button btnRetry;
    @Bind(R.id.tvEmptyInfo)
    TextView tvEmptyInfo;
    @Bind(R.id.Sched_fab)
    ImageButton Sched_fab;
    /**
     * Next match's id from getListPosition, passed to the adapter to choose the initial scroll position.
     * It stays "0" until that request succeeds.
     */
    String nextMatchId="0";
    /**
     * Competition type from setType, rewritten by fetchData to the code that matches the selected
     * year before each request.
     */
    int type;
    @Override
    public View onLibraryCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_data_schedule,null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, registers only if not already registered, and only in that case
        // refetches when the loaded year differs from the selected one.
        if(!hidden){
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
                if (year != ClubConfig.year) {
                    fetchData();
                }
            }
        }
    }

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        type = setType();
        ButterKnife.bind(this, root);

        // Pull-to-refresh and load-more are off; reloads come only from the buttons, events and
        // onHiddenChanged.
        XlDataSchedule.setPullLoadEnable(false);
        XlDataSchedule.setPullRefreshEnable(false);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchData();
            }
        });

    }

    @Override
    public void initData() {
        super.initData();
        // fetchData and DoReflesh use views bound in initWidget; events posted before the register
        // call below are not delivered here.
        fetchData();
        DoReflesh();
        EventBus.getDefault().register(this);
    }

    private void fetchData() {
        // Runs alongside the schedule request. handleData uses whatever nextMatchId holds when the
        // schedule arrives.
        getListPosition();
        myear = ClubConfig.year;
        multiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
        // Every branch here hides the refresh button, connected or not.
        if(isNetworkConnected(getContext())){
            if(myear == ClubConfig.year)
                Sched_fab.setVisibility(View.GONE);
            else  Sched_fab.setVisibility(View.GONE);
        }else{
            Sched_fab.setVisibility(View.GONE);
        }
        // Maps a year to its type code: for example, type 1 with year 2001 becomes 12, year 1998
        // becomes 16 and year 2010 becomes 1. Each result stays in this group, so later calls keep
        // remapping correctly.
        if(type == 1 || type == -1||type == 16||type == 12){
            if(ClubConfig.year<2004)
            {
                if(ClubConfig.year==1998)
                {
                    type = 16;
                }else
                {
                    type = 12;
                }
            }else {
                type = 1;
            }
        }else if(type == 4||type==6){
            // Same idea for the 4/6 pair: year 2002 gives 6, and 2003 or later gives 4; types
            // outside both groups are sent unchanged.
            if(ClubConfig.year<2003)
            {
                type = 6;
            }else {
                type = 4;
            }
        }
        // Runs on an io thread, delivers on the main thread and is composed with the base
        // fragment's bindToLifecycle; the success path stops the spin that DoReflesh started.
        RestClient.getInstance().getDataService().getScheduleByYear(ClubConfig.year, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<LeagueCalnder>bindToLifecycle())
                .subscribe(new Action1<LeagueCalnder>() {
                    @Override
                    public void call(LeagueCalnder leagueCalnder) {
                        ScheduleBaseFragment.this.handleData(leagueCalnder.tag);
                        Sched_fab.clearAnimation();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ScheduleBaseFragment.this.handleError(throwable);
                    }
                });
    }

    /**
     * Shows the error view, whose retry button calls fetchData; year is not updated, so a later
     * year-change event still refetches.
     */
    private void handleError(Throwable throwable) {
        Sched_fab.clearAnimation();
        Sched_fab.setVisibility(View.GONE);
        multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
        Logger.e(Log.getStackTraceString(throwable));
    }

    private void handleData(List<LeagueCalendar> data) {
        // Records the year as loaded; onEvent(DataYearChangeEvent) and onHiddenChanged compare
        // against it.
        year=ClubConfig.year;
        if(year==ClubConfig.year){
            // Empty-state text depends on type, and year 2017 gets its own text for type 4; any
            // other type keeps whatever text the view already had.
            if(type==1){
                tvEmptyInfo.setText("本年度中超联赛尚未开始");
            }else if(type==4){
                if(year==2017){
                    tvEmptyInfo.setText("本年度星河队无此赛事");
                }else {
                    tvEmptyInfo.setText("本年度远山队无此赛事");
                }
            }else if(type==5){
                tvEmptyInfo.setText("本年度足协杯尚未开始");
            }
        }else{
            tvEmptyInfo.setText("暂无数据");
        }

        if (data == null || data.size() == 0) {
            multiStateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);

        } else {
            multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
            // A new adapter is built on each load with nextMatchId as it stands now;
            // getPositoin_byround gives the row to scroll to.
            adapter = new ScheduleAdapter(getActivity(), data, nextMatchId);
            XlDataSchedule.setAdapter(adapter);
            XlDataSchedule.setSelection(adapter.getPositoin_byround());
            XlDataSchedule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // List positions are one ahead of adapter items, so position 3 reads item 2;
                    // position 0 also reads item 0.
                    int thePosition = position==0?0:position-1;
                    // parseInt throws NumberFormatException if the item's year is not a plain
                    // integer.
                    int theRealyear=Integer.parseInt(adapter.getLeague(thePosition).year);

                    // Only seasons from 2016 on open CompetitionActivity with the item as an
                    // extra; for example, 2015 shows a toast instead.
                    if(theRealyear>=2016){

                        Intent intent = new Intent(activity, CompetitionActivity.class);
                        intent.putExtra("LeagueCalendar", adapter.getLeague(thePosition));
                        activity.startActivity(intent);
                    }else {
                        ToastUtil.toast("暂时无法查看本赛季的详情");
                    }
                }
            });
        }
    }

    public abstract int setType();

    /**
     * Refetches only when the selected year differs from the loaded one; a failed load leaves year
     * unchanged, so the next event tries again.
     */
    public void onEvent(DataYearChangeEvent event) {
        if (year != ClubConfig.year) {
            fetchData();
        }
    }

    public void onEvent(DataRefreshEvent event) {
        fetchData();
    }

    @Override
    public void onStop() {
        XlDataSchedule.setSelected(false);
        Sched_fab.clearAnimation();
        // Leaves the content state showing in place of a loading or error view, until the next
        // fetch sets the state again.
        multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register in initData, which runs again with each new view.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    public  void DoReflesh(){
        // Each tap spins the button with R.anim.tip at constant speed and refetches; the success
        // callback or handleError clears the animation.
        Sched_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.tip);
                LinearInterpolator lin = new LinearInterpolator();
                animation.setInterpolator(lin);
                Sched_fab.startAnimation(animation);
                fetchData();
            }
        });

    }
    public boolean isNetworkConnected(Context context) {
        // Returns false for a null context or when there is no active network; otherwise reports
        // whether that network is available.
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any spin still running when the fragment returns to the foreground.
        Sched_fab.clearAnimation();
    }

    public void getListPosition(){
        // Errors are only logged, which leaves nextMatchId at its previous value.
        RestClient.getInstance().getDataService().getNextLeagueCalendar()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<BaselLeagueCalendar>bindToLifecycle())
                .subscribe(new Action1<BaselLeagueCalendar>() {
                    @Override
                    public void call(BaselLeagueCalendar baselLeagueCalendar) {
                        nextMatchId = String.valueOf(baselLeagueCalendar.tag.id);
                    }
                }, throwable -> Log.e("throwable","============================="));

    }
}
