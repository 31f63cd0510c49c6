/*
 * Shows a club ranking table for the season in ClubConfig.history_year, with loading, content,
 * empty and error states. initWidget binds the views and wires the retry button, and initData
 * registers on the default EventBus, starts the first fetch and wires the refresh button. Later
 * fetches come from the retry and refresh buttons, from year-change events and from being shown
 * again. fetchData remaps type to the season, and results reach handleData or handleError on the
 * main thread. The field year holds the season last loaded, and events and re-showing compare
 * against it to decide whether to refetch.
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

    public class JiaBStadingFragment extends BaseFragment {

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
         * Season of the last successful load, 0 until the first result; handleError leaves it
         * unchanged, so a failed season is fetched again on the next event or re-show.
         */
        int year=0;
        int myear=ClubConfig.year;

        /**
         * Competition code sent with the request; fetchData remaps it per season, and each
         * remapped value stays in its own group so that later season changes can remap it again.
         */
        int type = 1;

        public JiaBStadingFragment() {
        }

        @Override
        public View onLibraryCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_data_standings, null);
        }

        @Override
        public void initWidget(View root) {
            super.initWidget(root);
            // The fields used by fetchData, handleError and handleData are assigned only from this
            // call on.
            ButterKnife.bind(this, root);
            tvEmptyInfo.setText("本年度无数据");
            XlDataSchedule.setPullLoadEnable(false);
            XlDataSchedule.setPullRefreshEnable(false);
            btnRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fetchData();
                }
            });
        }

        @Override
        public void onHiddenChanged(boolean hidden) {
            super.onHiddenChanged(hidden);
            // When shown, the fragment registers again and refetches only if the season changed
            // since the last load; when hidden, it unregisters so hidden instances ignore
            // year-change events.
            if (!hidden) {
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                    if (year != ClubConfig.history_year) {
                        fetchData();
                    }
                }
            } else {
                EventBus.getDefault().unregister(this);
            }
        }

        @Override
        public void initData() {
            super.initData();

            // Pairs with the unregister in onDestroyView; fetchData and DoReflesh need the views
            // bound in initWidget.
            EventBus.getDefault().register(this);
            fetchData();
            DoReflesh();
        }

        private void fetchData() {
            // The refresh button shows only when online and the chosen season equals
            // ClubConfig.year; e.g. history_year 2010 with ClubConfig.year 2012 hides it.
            myear=ClubConfig.history_year;

            multiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
            multiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);

            if (isNetworkConnected(getContext())){
                if (myear==ClubConfig.year)
                {
                    csls_fab.setVisibility(View.VISIBLE);
                }else {
                    csls_fab.setVisibility(View.GONE);
                }
            }else {csls_fab.setVisibility(View.GONE);}

          // Adjust the competition type to the selected season
          if (type==-1||type==1||type==16||type==12)
          {
                // Codes -1, 1, 16 and 12 are remapped here. A season of 2004 or later gives 1,
                // 1998 gives 16, and any other earlier season gives 12.
                if (ClubConfig.history_year>=2004)
                {
                    type=1;
                }
                else {
                    if(ClubConfig.history_year==1998)
                        type=16;
                    else  type=12;
                }
          }

            // Second group: 4 or 6 becomes 4 from 2003 on and 6 before, e.g. 4 with season 2001
            // turns into 6, then back into 4 if 2005 is selected later.
            if (type==4||type==6)
            {
                if (ClubConfig.history_year>=2003)
                {
                    type=4;
                }
                else
                {
                    type=6;
                }
            }
            // The request runs on an IO thread and its callbacks on the main thread, where they
            // may touch views; the response's tag list is the table.
            RestClient.getInstance().getDataService().getClubRank(type, ClubConfig.history_year)
                    .subscribeOn(Schedulers.io()).compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<LeagueMatchRank>() {
                        @Override
                        public void call(LeagueMatchRank data) {
                            handleData(data.tag);
                             csls_fab.clearAnimation();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            handleError(throwable);
                        }
                    });
        }

        final void handleError(Throwable throwable) {
            // A failure stops the spin, hides the refresh button and shows the error view, whose
            // retry button calls fetchData again.
            csls_fab.clearAnimation();
            csls_fab.setVisibility(View.GONE);
            multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
            Logger.e(Log.getStackTraceString(throwable));
        }

        private void handleData(List<LeagueTable> data) {
            year = ClubConfig.history_year;
            // A null or empty list shows the empty view with the text set in initWidget.
            if (data == null || data.size() == 0) {
                multiStateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);

            } else {
                multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
                 adapter = new ClubRankAdapter(getActivity(),data);
                XlDataSchedule.setAdapter(adapter);
            }
        }

        @Override
        public void onDestroyView() {
            // Checked first because hiding may already have unregistered this fragment.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            super.onDestroyView();
        }

        /**
         * Delivered by EventBus while registered; refetches only when the selected season differs
         * from the one last loaded.
         */
        public void onEvent(DataYearChangeEvent event) {
            if (year != ClubConfig.history_year) {
                fetchData();
            }
        }

        public void DoReflesh() {
            // Each tap starts a linear rotation loaded from R.anim.tip and refetches; the success
            // or error handler clears the animation.
            csls_fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.tip);
                    LinearInterpolator lin = new LinearInterpolator();
                    rotate.setInterpolator(lin);
                    csls_fab.startAnimation(rotate);
                    fetchData();
                }
            });
        }


        public boolean isNetworkConnected(Context context) {
            // Returns false for a null context, as when the fragment is detached, or when there is
            // no active network; otherwise it reports the active network's availability.
            if (context != null) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                if (mNetworkInfo != null) {
                    return mNetworkInfo.isAvailable();
                }
            }
            return false;
        }

    }
