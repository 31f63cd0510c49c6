/*
 * Base for fragments that show a shooter or assist player ranking for the season in
 * ClubConfig.year; subclasses choose which one through setIsShooter and supply the competition
 * code through setType. onLibraryCreateView picks the layout, initWidget binds views, reads the
 * is1998 flag and takes the code, and initData registers on EventBus and fetches unless the flag
 * is set. fetchData remaps the code to the season, calls the matching endpoint and passes the tag
 * list to handleData or handleError on the main thread. The field year holds the season last
 * loaded and decides whether events and re-showing refetch.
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
import com.cymevio.taida.entity.data.MatchShootRank;
import com.cymevio.taida.entity.data.PlayerData;
import com.cymevio.taida.eventbus.DataYearChangeEvent;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.adapter.data.PlayerRankAdapter;
import com.cymevio.taida.ui.common.BaseFragment;
import com.cymevio.taida.ui.view.xlistview.XListView;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

    public abstract class PlayerBaseFragment extends BaseFragment {

        @Bind(R.id.XlDataSchedule)
        XListView XlDataSchedule;
        @Bind(R.id.multiStateView)
        MultiStateView multiStateView;
        @Bind(R.id.btnRetry)
        Button btnRetry;
        @Bind(R.id.tvEmptyInfo)
        TextView tvEmptyInfo;
        @Bind(R.id.common_fab)
        ImageButton common_fab;


        PlayerRankAdapter adapter;

        /**
         * Competition code from setType, remapped per season by fetchData and sent as a string.
         */
        int type;

        /**
         * Chosen in onLibraryCreateView for each new view; it picks both the layout and the
         * endpoint.
         */
        boolean isShooter;

        /**
         * True when the preference is1998 in the file named data holds the string true; it stops
         * initData from fetching and from wiring the refresh button.
         */
        boolean is1998 = false;

        /**
         * Season of the last successful load, 0 until then; handleError leaves it unchanged, so a
         * failed season is fetched again on the next event or re-show.
         */
        int year = 0;
        int myear = ClubConfig.year;

        @Override
        public View onLibraryCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            isShooter = setIsShooter();
            if (isShooter) {
                return inflater.inflate(R.layout.fragment_data_shooter, null);
            } else {
                return inflater.inflate(R.layout.fragment_data_assistance, null);
            }
        }

        @Override
        public void onHiddenChanged(boolean hidden) {
            super.onHiddenChanged(hidden);
            // When shown, re-registers and refetches if ClubConfig.year moved since the last load;
            // when hidden, unregisters so year-change events are ignored.
            if (!hidden) {
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                    if (year != ClubConfig.year) {
                        fetchData();
                    }
                }
            } else {
                EventBus.getDefault().unregister(this);
            }
        }

        @Override
        public void initWidget(View root) {
            super.initWidget(root);
            ButterKnife.bind(this, root);
            // A missing key yields the empty default, which does not equal true, so the flag stays
            // false.
            if (getActivity().getSharedPreferences("data", 0).getString("is1998", "").equals("true")) {
                is1998 = true;
                tvEmptyInfo.setText("本年度示例城未参赛");
            }
            // The subclass code is read once for each view; fetchData then rewrites it for the
            // season.
            type = setType();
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
        public void initData() {
            super.initData();
            // Registers even when is1998 skips the fetch; onDestroyView undoes this.
            EventBus.getDefault().register(this);
            if (!is1998) {
                fetchData();
                DoReflesh();
            }
        }

        private void fetchData() {
            myear = ClubConfig.year;
            multiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);

            if (isNetworkConnected(getContext())) {
                if (myear == ClubConfig.year) {
                    common_fab.setVisibility(View.GONE);
                } else {
                    common_fab.setVisibility(View.GONE);
                }
            } else {
                common_fab.setVisibility(View.GONE);
            }

            // Adjust the competition type to the selected season
            if (type == -1 || type == 1 || type == 16 || type == 12) {
                // Codes -1, 1, 16 and 12 become 1 from 2004 on, 16 for 1998 and 12 for other
                // earlier seasons; e.g. 1 with season 1998 becomes 16.
                if (ClubConfig.year >= 2004) {
                    type = 1;
                } else {
                    if (ClubConfig.year == 1998)
                        type = 16;
                    else type = 12;
                }
            }

            // 4 or 6 becomes 4 from 2003 on and 6 before; each result stays in its group, so a
            // later season change remaps it again.
            if (type == 4 || type == 6) {
                if (ClubConfig.year >= 2003) {
                    type = 4;
                } else {
                    type = 6;
                }
            }

            // The two branches differ only in the endpoint; the code is sent as a string, and the
            // response's tag list is the ranking.
            if (isShooter)
                RestClient.getInstance().getDataService().getShooterRank(String.valueOf(type), ClubConfig.year)
                        .subscribeOn(Schedulers.io()).compose(bindToLifecycle())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<MatchShootRank>() {
                            @Override
                            public void call(MatchShootRank data) {
                                handleData(data.tag);
                                common_fab.clearAnimation();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                handleError(throwable);
                            }
                        });
            else
                RestClient.getInstance().getDataService().getAssistRank(String.valueOf(type), ClubConfig.year)
                        .subscribeOn(Schedulers.io()).compose(bindToLifecycle())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<MatchShootRank>() {
                            @Override
                            public void call(MatchShootRank data) {
                                handleData(data.tag);
                                common_fab.clearAnimation();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                handleError(throwable);
                            }
                        });

        }

        /**
         * Stops the spin, hides the refresh button and shows the error view, whose retry button
         * calls fetchData; year keeps its old value.
         */
        final void handleError(Throwable throwable) {
            common_fab.clearAnimation();
            common_fab.setVisibility(View.GONE);
            multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
            Logger.e(Log.getStackTraceString(throwable));
        }

        private void handleData(List<PlayerData> data) {

            // The empty text is picked from type: 1 and 5 each get their own message, 4 gets one
            // message for 2017 and another for other years, and other codes keep the previous
            // text.
            year = ClubConfig.year;
            if (year == ClubConfig.year) {
                if (type == 1) {
                    tvEmptyInfo.setText("本年度中超联赛尚未开始");
                } else {
                    if (type == 4) {
                        if (year == 2017) {
                            tvEmptyInfo.setText("本年度示例港队无此赛事");
                        } else {
                            tvEmptyInfo.setText("本年度示例城队无此赛事");
                        }
                    } else {
                        if (type == 5) {
                            tvEmptyInfo.setText("本年度足协杯尚未开始");
                        }
                    }
                }
            } else {
                tvEmptyInfo.setText("暂时无法查看本赛季的详情");
            }

            // For a null or empty list the text is chosen again: type 4 keeps its year-based
            // message and every other code gets the general one, so e.g. type 1 with no rows ends
            // on the general message.
            if (data == null || data.size() == 0) {
                if (type == 4) {
                    if (year == 2017) {
                        tvEmptyInfo.setText("本年度示例港队无此赛事");
                    } else {
                        tvEmptyInfo.setText("本年度示例城队无此赛事");
                    }
                } else {
                    tvEmptyInfo.setText("暂时无法查看本赛季的详情");
                }
                multiStateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
            } else {
                multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
                adapter = new PlayerRankAdapter(getActivity(), data);
                XlDataSchedule.setAdapter(adapter);
            }
        }


        /**
         * Delivered by EventBus while registered; refetches only when ClubConfig.year differs from
         * the season last loaded, which also covers a load that failed.
         */
        public void onEvent(DataYearChangeEvent event) {
            if (year != ClubConfig.year) {
                fetchData();
            }
        }

        @Override
        public void onDestroyView() {
            // Pairs with the register in initData, which runs again with each new view.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            super.onDestroyView();
        }

        public void DoReflesh() {
            // Each tap starts a linear rotation loaded from R.anim.tip and refetches; the success
            // or error handler clears it.
            common_fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.tip);
                    LinearInterpolator lin = new LinearInterpolator();
                    rotate.setInterpolator(lin);
                    common_fab.startAnimation(rotate);
                    fetchData();
                }
            });
        }


        public boolean isNetworkConnected(Context context) {
            // False for a null context, as when detached, or when there is no active network;
            // otherwise the active network's availability.
            if (context != null) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                if (mNetworkInfo != null) {
                    return mNetworkInfo.isAvailable();
                }
            }
            return false;
        }

        /**
         * Subclasses return the competition code before any season remapping.
         */
        public abstract int setType();

        /**
         * Subclasses return true for the shooter layout and endpoint, and false for the assist
         * ones.
         */
        public abstract boolean setIsShooter();
    }
