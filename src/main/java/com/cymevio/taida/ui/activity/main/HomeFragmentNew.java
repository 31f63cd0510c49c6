/*
 * Builds the home screen as a RecyclerView over a fixed list of six row holders: header, category,
 * match, rank, club and member. Each holder is a BaseDatas whose payload o is filled in later.
 * initWidget creates the rows, the adapter and pull-to-refresh, then initData starts independent
 * requests. Each Rx subscriber runs on the main thread, writes one holder's o and calls
 * notifyDataSetChanged, so rows fill in whatever order responses arrive. Header data comes from
 * the network when Wi-Fi or mobile data is connected, otherwise from a local HomeinfoService cache
 * that each non-null header result rewrites. The fragment also checks the app version to offer an
 * update, and checks a festival record for today's date that can lead to login or a reward dialog;
 * a NewReadCounts event can trigger that check again.
 */
package com.cymevio.taida.ui.activity.main;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galvino.library.util.CheckUtil;
import com.galvino.library.util.NetWorkUtil;
import com.galvino.library.util.ToastUtil;
import com.google.gson.JsonObject;
import com.cymevio.taida.R;
import com.cymevio.taida.config.ClubConfig;
import com.cymevio.taida.entity.circle.VersionEntity;
import com.cymevio.taida.entity.data.BaselLeagueCalendar;
import com.cymevio.taida.entity.data.LeagueMatchRank;
import com.cymevio.taida.entity.data.PlayHistory;
import com.cymevio.taida.entity.home.BaseDatas;
import com.cymevio.taida.entity.home.HomeAllInfo;
import com.cymevio.taida.entity.home.HomeInfo;
import com.cymevio.taida.entity.home.HomeInfoMatch;
import com.cymevio.taida.entity.news.HomeInfoBg;
import com.cymevio.taida.entity.user.Festival;
import com.cymevio.taida.entity.user.FestivalRecord;
import com.cymevio.taida.eventbus.NewReadCounts;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.activity.db.HomeinfoService;
import com.cymevio.taida.ui.activity.login.LoginActivity;
import com.cymevio.taida.ui.adapter.home.HomeAdapterNew;
import com.cymevio.taida.ui.common.BaseFragment;
import com.cymevio.taida.ui.view.SmartRefreshHeaderView;
import com.cymevio.taida.ui.view.xlistview.SmartRefreshFootEmptyView;
import com.cymevio.taida.util.AppUtils;
import com.cymevio.taida.util.CommonDialog;
import com.cymevio.taida.util.UserManager;
import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class HomeFragmentNew extends BaseFragment implements View.OnClickListener {
    /**
     * The generated ViewBinder fills both fields during ButterKnife.bind in initWidget; they are
     * null before that and after unbind.
     */
    @Bind(R.id.recv_home)
    RecyclerView recv_home;
    @Bind(R.id.reflsh)
    SmartRefreshLayout reflsh;

    private LinearLayoutManager linearLayoutManager;
    private HomeAdapterNew homeAdapterNew;
    /**
     * This list is passed to the adapter, and the order fixed in initWidget is the row order. The
     * holders below are changed in place: refreshing a row means setting its o and notifying the
     * adapter.
     */
    private List<BaseDatas> baseDatas = new ArrayList<>();
    SmartRefreshHeaderView header;
    SmartRefreshFootEmptyView footEmptyView;
    /**
     * Each holder pairs a view type, set in initWidget, with a payload o that one request fills.
     * headerdata gets a HomeAllInfo, capter a List<HomeInfoBg>, match a HomeInfoMatch, scoreboard
     * a five-entry slice of the rank list, and member the player list.
     */
    BaseDatas headerdata = new BaseDatas();
    BaseDatas capter = new BaseDatas();
    BaseDatas match = new BaseDatas();
    BaseDatas scoreboard = new BaseDatas();
    BaseDatas club = new BaseDatas();
    BaseDatas member = new BaseDatas();

    /**
     * Takes no arguments; all state is built in initWidget.
     */
    public static HomeFragmentNew newInstance() {
        HomeFragmentNew homeFragment = new HomeFragmentNew();
        return homeFragment;
    }

    @Override
    public View onLibraryCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cache service must exist before initData runs, because getInfoByNative and
        // handleData both use it.
        service = new HomeinfoService(getContext());
        // onDetach undoes this registration; while registered, NewReadCounts events reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_home_new, container, false);
        return view;
    }

    @Override
    public void initWidget(View viewRoot) {
        super.initWidget(viewRoot);
        ButterKnife.bind(this, viewRoot);
        // The version check runs only from initWidget, not on each pull-to-refresh, because
        // initData does not call it.
        getVersion(AppUtils.getVersionName(activity));

        headerdata.type = HomeAdapterNew.VIEW_TYPE_Header;
        capter.type = HomeAdapterNew.VIEW_TYPE_Catger;
        match.type = HomeAdapterNew.VIEW_TYPE_Match;
        scoreboard.type = HomeAdapterNew.VIEW_TYPE_Rank;
        club.type = HomeAdapterNew.VIEW_TYPE_Club;
        member.type = HomeAdapterNew.VIEW_TYPE_Member;

        // The order of these adds fixes the row order: header, category, match, rank, club,
        // member.
        baseDatas.add(headerdata);
        baseDatas.add(capter);
        baseDatas.add(match);
        baseDatas.add(scoreboard);
        baseDatas.add(club);
        baseDatas.add(member);

        homeAdapterNew = new HomeAdapterNew(getContext(), getActivity());
        linearLayoutManager = new LinearLayoutManager(getContext());
        recv_home.setLayoutManager(linearLayoutManager);
        // The list already holds six empty holders, so every row exists before any data arrives.
        homeAdapterNew.setDate(baseDatas);
        recv_home.setAdapter(homeAdapterNew);

        header = new SmartRefreshHeaderView(getContext());
        footEmptyView = new SmartRefreshFootEmptyView(getContext());

        reflsh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // initData only starts asynchronous requests and returns at once. The indicator
                // closes after a fixed 1000 ms delay, whether or not the responses have come back.
                initData();
                //结束刷新
                refreshlayout.finishRefresh(1000);
            }
        });

        reflsh.setRefreshHeader(header);
        // The header is 200 px tall; a zero footer height leaves no footer area.
        reflsh.setHeaderHeightPx(200);
        reflsh.setFooterHeightPx(0);
        // First load; later loads come from pull-to-refresh.
        initData();
    }

    /**
     * Formats today's date as yyyy-MM-dd and passes that string to getNewYear, then starts the
     * four row loads.
     */
    @Override
    public void initData() {
        super.initData();
        // 获取当前时间
        SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd");
        String des1 = formatter.format(new Date());
        // parse only reads back the string just produced; its checked ParseException is what
        // requires the try block.
        try {
            formatter.parse(des1);
            getNewYear(des1);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // These four loads are independent and update their own rows, so their completion order
        // does not matter.
        getInfoByNative();
        getInfoMatch();
        getScoreBoardInfo();
        getMemberInfo();
    }

    /**
     * Local store for header data. getObject reads it when offline; deleAll and saveInfo replace
     * it in handleData.
     */
    private HomeinfoService service;
    /**
     * The HomeAllInfo last passed to handleData, or null. When offline it is first set to the
     * cached value.
     */
    private HomeAllInfo Info = null;

    /**
     * Chooses the header source. If neither Wi-Fi nor mobile reports connected, it loads the
     * cached HomeAllInfo; if either is connected, it calls fetchData. A null NetworkInfo counts as
     * disconnected, and getActivity must be non-null here.
     */
    private void getInfoByNative(){
        ConnectivityManager con = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);//获取手机中的服务
        NetworkInfo wifiInfo = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean wifi = wifiInfo != null && wifiInfo.isConnected();//获取WIFI连接信息，一个boolean值
        NetworkInfo mobileInfo = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean internet = mobileInfo != null && mobileInfo.isConnected();//获取3G或者2G网络信息，一个boolean值

            if (!internet && !wifi) {
                // This is null when nothing has been cached; handleData then sets a null header
                // payload and skips saving.
                Info = service.getObject();
                handleData(Info);
            } else {
                fetchData();
            }
    }

    /**
     * Wraps the network HomeInfo in a HomeAllInfo with a null first argument and hands it to
     * handleData, which shows it and caches it. On error the handler does nothing, so the header
     * row keeps its previous payload.
     */
    private void fetchData() {
        RestClient.getInstance().getNewsService().getHomeInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Action1<HomeInfo>() {
                    @Override
                    public void call(HomeInfo homeInfo) {
                        HomeAllInfo allInfo = new HomeAllInfo(null,homeInfo);
                        handleData(allInfo);

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    /**
     * Shows the data, then caches it. The header payload is replaced and the adapter redrawn
     * first; only a non-null value clears and rewrites the cache, so a null result leaves the
     * saved data in place.
     */
    private void handleData(HomeAllInfo homeInfo) {
        headerdata.o = homeInfo;
        homeAdapterNew.notifyDataSetChanged();

        Info = homeInfo;
        if (Info != null){
            service.deleAll();
            service.saveInfo(Info);
        }
    }

    /**
     * Loads the category backgrounds into the capter row; errors are only logged.
     */
    private void getHomeInfoBg() {
        RestClient.getInstance().getNewsService().getHomeInfoBg()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Action1<List<HomeInfoBg>>() {
                    @Override
                    public void call(List<HomeInfoBg> homeInfoBg) {
                        capter.o = homeInfoBg;
                        homeAdapterNew.notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e(throwable.getMessage());
                    }
                });
    }

    /**
     * Starts from an empty HomeInfoMatch with nextMatchId 0. Only a non-null response with a
     * non-null tag sets the tag's id, adds the tag as the single list entry and publishes it to
     * the match row; otherwise the row keeps its old payload. A new HomeInfoMatch per call keeps
     * repeated refreshes from adding to the same list.
     */
    private void getInfoMatch() {
        final HomeInfoMatch homeInfoMatch = new HomeInfoMatch();
        homeInfoMatch.tag = new ArrayList<>();
        homeInfoMatch.nextMatchId = 0;
        RestClient.getInstance().getDataService().getNextLeagueCalendar()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Action1<BaselLeagueCalendar>() {
                    @Override
                    public void call(BaselLeagueCalendar baselLeagueCalendar) {
                        if (baselLeagueCalendar != null && baselLeagueCalendar.tag != null) {
                            homeInfoMatch.nextMatchId = baselLeagueCalendar.tag.id;
                            homeInfoMatch.tag.add(baselLeagueCalendar.tag);
                            match.o = homeInfoMatch;
                            homeAdapterNew.notifyDataSetChanged();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e(throwable.getMessage());
                    }
                });
    }

    /**
     * Finds the entry whose clubId is 13 and uses its ranking as a list position to choose five
     * entries around it. Only a matching entry updates the row.
     */
    private void getScoreBoardInfo() {
        RestClient.getInstance().getDataService().getClubRank(1,ClubConfig.year)
                .subscribeOn(Schedulers.io())
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LeagueMatchRank>() {
                    @Override
                    public void call(LeagueMatchRank leagueMatchRank) {
                        if (leagueMatchRank != null) {
                            if (leagueMatchRank.tag != null && leagueMatchRank.tag.size() > 0) {
                                for (int i = 0; i < leagueMatchRank.tag.size(); i++) {
                                    if (leagueMatchRank.tag.get(i).clubId == 13){
                                        int numIndex = leagueMatchRank.tag.get(i).ranking;
                                        // Worked cases with 16 entries. Ranking 2 gives
                                        // subList(0,5). Ranking 7 gives subList(4,9), indexes 4 to
                                        // 8, two on each side of index 6, where ranking 7 sits
                                        // when rankings start at 1 in list order. Ranking 15 gives
                                        // subList(11,16), the last five. subList returns a view
                                        // backed by the response list, and the row keeps that
                                        // view.
                                        if (numIndex <= 3){
                                            scoreboard.o = leagueMatchRank.tag.subList(0,5);
                                            homeAdapterNew.notifyDataSetChanged();
                                        }
                                        if (numIndex > 3 && numIndex <= leagueMatchRank.tag.size() - 3){
                                            scoreboard.o = leagueMatchRank.tag.subList(numIndex - 3,numIndex + 2);
                                            homeAdapterNew.notifyDataSetChanged();
                                        }
                                        if (numIndex > leagueMatchRank.tag.size() - 3){
                                            scoreboard.o = leagueMatchRank.tag.subList(leagueMatchRank.tag.size() - 5,leagueMatchRank.tag.size());
                                            homeAdapterNew.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e(throwable.getMessage());
                    }
                });
    }

    // 获取球员信息列表
    private void getMemberInfo() {
        // Uses ClubConfig.year, the same season value the rank request sends, and puts the
        // response's tag list directly into the member row.
        RestClient.getInstance().getDataService().getPlayerList(ClubConfig.year)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Action1<PlayHistory>() {
                    @Override
                    public void call(PlayHistory playHistory) {
                        member.o = playHistory.tag;
                        homeAdapterNew.notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e(throwable.getMessage());
                    }
                });
    }

    /**
     * 检查版本号
     */
    private void getVersion(String version) {

        // Sends the version name as a JSON body with one "version" property. The callback acts
        // only when both the response and its tag are non-empty by CheckUtil.
        JsonObject parms = new JsonObject();
        parms.addProperty("version", version);
        RestClient.getInstance().getCircleService().getVersion(parms, new Callback<VersionEntity>() {
            @Override
            public void success(VersionEntity baseEntity, Response response) {
                if (!CheckUtil.isEmpty(baseEntity)) {
                    if (!CheckUtil.isEmpty(baseEntity.tag)) {
                        // Boolean.parseBoolean returns true only for "true" in any letter case, so
                        // a null or any other isLatest counts as outdated and shows the dialog.
                        // When isTooOld parses true, the dialog gets forceUpdateTip and the force
                        // flag; otherwise it gets latestVersionInfo without force.
                        if (!Boolean.parseBoolean(baseEntity.tag.isLatest)) {
                            CommonDialog.getInstance().CommonUpdata(activity,
                                    baseEntity.tag.version,
                                    (Boolean.parseBoolean(baseEntity.tag.isTooOld) ? baseEntity.tag.forceUpdateTip :
                                            baseEntity.tag.latestVersionInfo),
                                    Boolean.parseBoolean(baseEntity.tag.isTooOld), baseEntity.tag.size,
                                    new CommonDialog.CommonUpdata() {
                                        @Override
                                        public void updata() {
                                            Intent intent = new Intent(getActivity(), NotificationUpdateActivity.class);
                                            intent.putExtra("apkpath", baseEntity.tag.url);
                                            intent.putExtra("isTooOld",Boolean.parseBoolean(baseEntity.tag.isTooOld));
                                            // Set before launching, because
                                            // NotificationUpdateActivity starts the download only
                                            // while MainActivity.isUpdate is true. The isTooOld
                                            // extra makes that screen ignore the back button.
                                            MainActivity.isUpdate = true;
                                            startActivity(intent);
                                        }
                                    });
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Logger.e("error==" + error.getMessage());
            }
        });
    }

    /**
     * The name follows EventBus's main-thread delivery convention. It repeats the festival check
     * only for position 1 while the host's tabbarPosition is 0, and the cast requires MainActivity
     * as host.
     */
    public void onEventMainThread(NewReadCounts newReadCounts) {
        if (newReadCounts.position == 1 && ((MainActivity)getActivity()).tabbarPosition == 0) {
            // 获取当前时间
            SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd");
            String des1 = formatter.format(new Date());
            try {
                formatter.parse(des1);
                getNewYear(des1);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests the festival record for the current union user on the given date. errCode 1 opens a
     * dialog whose confirm opens LoginActivity; errCode 0 with an empty tag opens one whose
     * confirm calls getOpen. Both confirms first check the network and, if it cannot be used, show
     * a toast and stop. Cancel does nothing, and since errCode holds one value, at most one dialog
     * opens per response.
     */
    public void getNewYear(String date) {
        RestClient.getInstance().getUserInfoService().getFestivalRecord(UserManager.getInstance().getUnionUserId(), date)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Action1<FestivalRecord>() {
                    @Override
                    public void call(FestivalRecord festival) {
                        if (festival != null) {
                            if (festival.errCode == 1) {
                                CommonDialog.getInstance().NewYearDialog(activity, new CommonDialog.NewYearListener() {
                                    @Override
                                    public void Determine() {
                                        if (!NetWorkUtil.networkCanUse(activity)) {
                                            ToastUtil.toast("请检查网络！");
                                            return;
                                        }
                                        startActivity(new Intent(activity, LoginActivity.class));
                                    }

                                    @Override
                                    public void Cancel() {

                                    }
                                });
                            }
                        }

                        if (festival != null) {
                            if (festival.errCode == 0) {
                                if (CheckUtil.isEmpty(festival.tag)) {
                                    CommonDialog.getInstance().NewYearDialog(activity, new CommonDialog.NewYearListener() {
                                        @Override
                                        public void Determine() {
                                            if (!NetWorkUtil.networkCanUse(activity)) {
                                                ToastUtil.toast("请检查网络！");
                                                return;
                                            }
                                            getOpen(UserManager.getInstance().getUnionUserId());
                                        }

                                        @Override
                                        public void Cancel() {

                                        }
                                    });
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e(throwable.getMessage());
                    }
                });
    }

    /**
     * On errCode 0 with a non-empty tag, maps the reward type to an image and opens the reward
     * dialog; any other response shows nothing.
     */
    private void getOpen(String unionUserId) {
        RestClient.getInstance().getUserInfoService().getFestival(unionUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Action1<Festival>() {
                    @Override
                    public void call(Festival festival) {
                        if (festival.errCode == 0) {
                            if (!CheckUtil.isEmpty(festival.tag)) {
                                String content = "";
                                String experiences = "";
                                int image = 0;
                                // Only image and experiences reach the dialog. Type 1 with
                                // experience 50 gives experiences "50" and the experience image.
                                // Types 2 to 6 leave experiences empty, and a type outside 1 to 6
                                // also leaves image at 0.
                                switch (festival.tag.type) {
                                    case 1:
                                        content = "经验x" + festival.tag.experience;
                                        experiences = festival.tag.experience + "";
                                        image = R.drawable.experience;
                                        break;
                                    case 2:
                                        content = "球票x" + festival.tag.count;
                                        image = R.drawable.experience;
                                        break;
                                    case 3:
                                        content = "示例队纪念足球x" + festival.tag.count;
                                        image = R.drawable.football;
                                        break;
                                    case 4:
                                        content = "Nike助威服x" + festival.tag.count;
                                        image = R.drawable.clothes;
                                        break;
                                    case 5:
                                        content = "示例队球员签名明信片x" + festival.tag.count;
                                        image = R.drawable.postcard;
                                        break;
                                    case 6:
                                        content = "";
                                        image = R.drawable.postcard_new;
                                        break;
                                }
                                CommonDialog.getInstance().OpenReward(activity, image,
                                        experiences, new CommonDialog.OpenRewardListener() {
                                            @Override
                                            public void Determine() {

                                            }

                                        });
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e(throwable.getMessage());
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the register call in onLibraryCreateView; no NewReadCounts events arrive
        // after this.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
}
