/*
 * Shows one season's continental competition page for ClubConfig.year: a list of qualification
 * matches, a group standings table, and four knockout rounds. fetchData maps the year to a league
 * type id and zips three DataService requests into one Info. On the main thread, handleData picks
 * the empty or content state and hands each list to populateItems, which inflates one row per
 * entry. Knockout matches are bucketed by round and passed to setUpFinal, which puts an aggregate
 * row from computeScore first. Reloads come from initData, the retry button and the floating
 * button, and, only when the loaded season differs from ClubConfig.year, from a
 * DataYearChangeEvent or from being shown again.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.kennyc.view.MultiStateView;
import com.cymevio.taida.R;
import com.cymevio.taida.config.ClubConfig;
import com.cymevio.taida.entity.data.LeagueCalnder;
import com.cymevio.taida.entity.data.LeagueMatchRank;
import com.cymevio.taida.entity.data.LeagueTable;
import com.cymevio.taida.entity.home.LeagueCalendar;
import com.cymevio.taida.eventbus.DataYearChangeEvent;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.net.service.DataService;
import com.cymevio.taida.ui.common.BaseFragment;
import com.cymevio.taida.util.PicassoManager;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func3;
import rx.schedulers.Schedulers;

public class AFCStandingsFragment extends BaseFragment {

    @Bind(R.id.multiStateView)
    MultiStateView multiStateView;
    @Bind(R.id.btnRetry)
    Button btnRetry;
    @Bind(R.id.tvEmptyInfo)
    TextView tvEmptyInfo;
    @Bind(R.id.llAFCQualification)
    LinearLayout llAFCQualification;
    @Bind(R.id.llAFCTeam)
    LinearLayout llAFCTeam;
    @Bind(R.id.llAFCEighth)
    LinearLayout llAFCEighth;
    @Bind(R.id.llAFCQuarter)
    LinearLayout llAFCQuarter;
    @Bind(R.id.llAFCHalf)
    LinearLayout llAFCHalf;
    @Bind(R.id.llAFCFinal)
    LinearLayout llAFCFinal;


    @Bind(R.id.afc_fab)
    ImageButton afc_fab;

    /**
     * Copied from ClubConfig.year when the fragment is built, and again at the start of each
     * fetchData.
     */
    int myear= ClubConfig.year;

    /**
     * Season of the last successful render. It stays 0 until handleData runs. onEvent and
     * onHiddenChanged reload whenever it differs from ClubConfig.year.
     */
    int year = 0;
    /**
     * Knockout buckets for rounds 1 to 4. populateItems case 2 clears and refills them on each
     * render, and setUpFinal inserts an aggregate entry at index 0 of each non-empty one.
     */
    List<LeagueCalendar> eight = new ArrayList<>();
    List<LeagueCalendar> four = new ArrayList<>();
    List<LeagueCalendar> half = new ArrayList<>();
    List<LeagueCalendar> one = new ArrayList<>();

    /**
     * League type id sent to getClubRank. fetchData rewrites it per season. Starting from 4, the
     * code only moves it between 4 and 6.
     */
    int type = 4;

    @Override
    public View onLibraryCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_data_standings_afc, null);
    }

    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);
        // Binding has to come first, because btnRetry is null until ButterKnife assigns it.
        ButterKnife.bind(this, parentView);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reruns all three requests, not just the one that failed.
                fetchData();
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hiden) {
        super.onHiddenChanged(hiden);
        // When the fragment is shown, the isRegistered check keeps it from registering twice,
        // which EventBus rejects. Year events posted while it was hidden were not received, so the
        // season comparison catches up on them here.
        if (!hiden) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
                if (year != ClubConfig.year) {
                    fetchData();
                }
            }
        } else {
            // While hidden, no DataYearChangeEvent reaches this fragment. The check on showing
            // again makes up for it.
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void initData() {
        super.initData();
        // The subscriber is registered before the first load, so a year change during that load
        // still triggers onEvent. DoReflesh relies on afc_fab already being bound by initWidget.
        EventBus.getDefault().register(this);
        fetchData();

        canFetchData();

        DoReflesh();
    }

    /**
     * Returns false for a null context or when there is no active network. Otherwise it returns
     * the active network's availability. Its only caller is the floating button step in fetchData.
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    public void canFetchData(){

    }
    private void fetchData() {
        //初始化本地year，获取到ClubConfig的year

        myear=ClubConfig.year;


        multiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
        if(isNetworkConnected(getContext())&&myear==ClubConfig.year){
            afc_fab.setVisibility(View.GONE);
        }
        else {
            afc_fab.setVisibility(View.GONE);
        }

        DataService dataService = RestClient.getInstance().getDataService();

        // league type ids change with the season year
        if(type==1||type==-1){
            if(ClubConfig.year<2004){
                type=-1;
            }
            else{
                type=1;
            }
        }
        // Worked example: with type 4 and ClubConfig.year 2002, type becomes 6. A later fetch for
        // 2003 or after sets it back to 4.
        if(type==4||type==6){
            if(ClubConfig.year<2003){
                type=6;
            }
            else{
                type=4;
            }

        }

        // Sub-rank id 8 feeds Info.qualifications and id 10 feeds Info.finals. The getClubRank
        // table feeds Info.teams.
        Observable<LeagueCalnder> eighthSub = dataService.getClubRankSub(8, ClubConfig.year);
        Observable<LeagueCalnder> eighthFinal = dataService.getClubRankSub(10, ClubConfig.year);
        Observable<LeagueMatchRank> tableObservable = dataService.getClubRank(type, ClubConfig.year);

        // zip emits once, after each of the three requests has emitted, pairing their first items.
        // An error from any one of them goes to handleError, and nothing is rendered.
        Observable<Info> source = Observable.zip(eighthSub, tableObservable, eighthFinal, new Func3<LeagueCalnder, LeagueMatchRank, LeagueCalnder, Info>() {

            @Override
            public Info call(LeagueCalnder eighthSub, LeagueMatchRank table, LeagueCalnder eighthFinal) {
                return new Info(eighthSub.tag, table.tag, eighthFinal.tag);
            }
        });

        // The requests run on io threads and results arrive on the main thread, because handleData
        // changes views. The base class's bindToLifecycle transformer ends the subscription along
        // with the fragment's lifecycle.
        source.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Info>bindToLifecycle())
                .subscribe(new Action1<Info>() {
                    @Override
                    public void call(Info info) {
                        handleData(info);
                        // Stops the animation that a floating button click started in DoReflesh,
                        // once the page has been rendered.
                        afc_fab.clearAnimation();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }
                });
    }

    private void handleData(Info info) {
        // Records which season is now on screen, so onEvent and onHiddenChanged skip reloading the
        // same year.
        year= ClubConfig.year;
        if (year == ClubConfig.year) {
            // The empty-state message is chosen by type. For any other type, such as 6, none of
            // these branches runs and tvEmptyInfo keeps its earlier text.
            if (type == 1) {
                tvEmptyInfo.setText("本年度中超联赛尚未开始");
            }
            else if(type==4){
                if(year==2017){
                    tvEmptyInfo.setText("本年度星海队无此赛事");
                }
                else {
                    tvEmptyInfo.setText("本年度远航队无此赛事");
                }
            }
            else if(type==5){
                tvEmptyInfo.setText("本年度足协杯尚未开始");
            }
        } else {
            tvEmptyInfo.setText("暂无数据");
        }

        // The content state is set first and is replaced by the empty state only when all three
        // lists are empty.
        multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
        if (info.qualifications.size() == 0 && info.finals.size() == 0 && info.teams.size() == 0)
            multiStateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
        else{
            // Each section is hidden when its list is empty, so rows from a previously shown
            // season don't linger.
            if (info.qualifications != null && info.qualifications.size() != 0) {
                llAFCQualification.setVisibility(View.VISIBLE);
                populateItems(info.qualifications, llAFCQualification, 0);
            } else {
                llAFCQualification.setVisibility(View.GONE);
            }

            if (info.teams != null && info.teams.size() != 0) {
                llAFCTeam.setVisibility(View.VISIBLE);
                populateItems(info.teams, llAFCTeam, 1);
            } else {
                llAFCTeam.setVisibility(View.GONE);
            }

            if (info.finals != null && info.finals.size() != 0) {
                // No container is passed here, because case 2 routes matches to the four round
                // layouts itself.
                populateItems(info.finals, null, 2);
            } else {
                llAFCEighth.setVisibility(View.GONE);
                llAFCQuarter.setVisibility(View.GONE);
                llAFCHalf.setVisibility(View.GONE);
                llAFCFinal.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onDestroyView() {
        // The unregister is guarded because onHiddenChanged may already have unregistered this
        // fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    /**
     * Resets the floating button, then shows the error state, whose retry button calls fetchData
     * again.
     */
    final void handleError(Throwable throwable) {
        afc_fab.clearAnimation();
        afc_fab.setVisibility(View.GONE);
        multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
        Logger.e(Log.getStackTraceString(throwable));
    }

    /**
     * The int parameter shadows the type field. It selects the row mode: 0 is qualification
     * matches, 1 is standings rows, 2 is knockout matches. List elements are cast to the class
     * each mode expects.
     */
    private void populateItems(final List items, final LinearLayout teamsAFC,int type) {
        switch (type) {
            case 0:
                // Keeps the first child as the header and drops rows from the previous render, so
                // a reload doesn't duplicate rows. Example: a header plus 5 old rows gives
                // removeViews(1, 5).
                if(teamsAFC.getChildCount()>1){
                    teamsAFC.removeViews(1,teamsAFC.getChildCount()-1);
                }
                for (int i = 0; i < items.size(); i++) {
                    final View item = LayoutInflater.from(getActivity()).inflate(R.layout.item_club_standings_afc, teamsAFC, false);
                    // just, map and subscribe use no scheduler, so the row is filled synchronously
                    // before addView attaches it.
                    Observable.just(items.get(i))
                            .map(new Func1<Object, LeagueCalendar>() {
                                @Override
                                public LeagueCalendar call(Object o) {
                                    return (LeagueCalendar) o;
                                }
                            })
                            .subscribe(new Action1<LeagueCalendar>() {
                                @Override
                                public void call(LeagueCalendar calendar) {
                                    item.findViewById(R.id.tvHead).setVisibility(View.VISIBLE);
                                    ((TextView) item.findViewById(R.id.tvHead)).setText("主/客");
                                    ((TextView) item.findViewById(R.id.tvHome)).setText(calendar.homeClubName);
                                    ((TextView) item.findViewById(R.id.tvGuest)).setText(calendar.guestClubName);
                                    ((TextView) item.findViewById(R.id.tvScore)).setText(calendar.homeScore + ":" + calendar.guestScore);
                                    PicassoManager.setImage(getActivity(), calendar.homeClubLogo, R.drawable.default_news_bg, R.drawable.default_news_bg, (ImageView) item.findViewById(R.id.ivHomeLogo));
                                    PicassoManager.setImage(getActivity(), calendar.guestClubLogo, R.drawable.default_news_bg, R.drawable.default_news_bg, (ImageView) item.findViewById(R.id.ivGuestLogo));
                                    // highlight the own club (id 13)
                                    if(13==calendar.homeClubId)
                                        ((TextView) item.findViewById(R.id.tvHome)).setTextColor(-10144871);
                                    if(13==calendar.guestClubId)
                                        ((TextView) item.findViewById(R.id.tvGuest)).setTextColor(-10144871);

                                }
                            });
                    teamsAFC.addView(item);
                }
                break;
            case 1:
                // This layout keeps its first two children. Example: 2 kept children plus 8 old
                // rows gives removeViews(2, 8).
                if(teamsAFC.getChildCount()>2){
                    teamsAFC.removeViews(2,teamsAFC.getChildCount()-2);
                }
                for (int i = 0; i < items.size(); i++) {
                    final View item = LayoutInflater.from(getActivity()).inflate(R.layout.item_club_standings, teamsAFC, false);
                    Observable.just(items.get(i))
                            .map(new Func1<Object, LeagueTable>() {
                                @Override
                                public LeagueTable call(Object o) {
                                    return (LeagueTable) o;
                                }
                            })
                            .subscribe(new Action1<LeagueTable>() {
                                @Override
                                public void call(LeagueTable table) {
                                    PicassoManager.setImage(getActivity(), table.logo, R.drawable.default_news_bg, R.drawable.default_news_bg, (ImageView) item.findViewById(R.id.ivClubLogo));
                                    ((TextView) item.findViewById(R.id.tvStandingsRank)).setText(table.ranking + "");
                                    ((TextView) item.findViewById(R.id.tvStandingsClub)).setText(table.name);
                                    ((TextView) item.findViewById(R.id.tvStandingsMatch)).setText(table.round + "");
                                    ((TextView) item.findViewById(R.id.tvStandingsWin)).setText(table.wins + "");
                                    ((TextView) item.findViewById(R.id.tvStandingsDraw)).setText(table.ties + "");
                                    ((TextView) item.findViewById(R.id.tvStandingsLose)).setText(table.loses + "");
                                    ((TextView) item.findViewById(R.id.tvStandingsTotal)).setText(table.goals + "/" + table.goalsA);
                                    ((TextView) item.findViewById(R.id.tvStandingsDifference)).setText(table.goalsD + "");
                                    ((TextView) item.findViewById(R.id.tvStandingsPoint)).setText(table.points + "");

                                    // 背景色
                                    if(13==table.clubId){
                                        // The llHead background is chosen by whether clubId is 13,
                                        // giving that club's row a different shade from the
                                        // others.
                                        item.findViewById(R.id.llHead).setBackgroundColor(0x30000000);
                                    }
                                    else{
                                        item.findViewById(R.id.llHead).setBackgroundColor(0x20000000);
                                    }
                                }
                            });
                    teamsAFC.addView(item);
                }
                break;

            case 2:
                // The buckets outlive each render, and setUpFinal put an aggregate entry into
                // each, so they must be emptied before refilling.
                eight.clear();
                four.clear();
                half.clear();
                one.clear();
                Observable.from(items)
                        .map(new Func1<Object, LeagueCalendar>() {
                            @Override
                            public LeagueCalendar call(Object o) {
                                return (LeagueCalendar) o;
                            }
                        })
                        .subscribe(new Action1<LeagueCalendar>() {
                            @Override
                            public void call(LeagueCalendar calendar) {
                                // Rounds 1, 2, 3 and 4 go to eight, four, half and one. A match
                                // with any other round value is dropped.
                                if (1 == calendar.round)
                                    eight.add(calendar);
                                else if (2 == calendar.round)
                                    four.add(calendar);
                                else if (3 == calendar.round)
                                    half.add(calendar);
                                else if (4 == calendar.round)
                                    one.add(calendar);
                            }

                        });
                // Each bucket gets its own layout, and setUpFinal hides the layout of any empty
                // bucket.
                setUpFinal(eight, llAFCEighth);
                setUpFinal(four, llAFCQuarter);
                setUpFinal(half, llAFCHalf);
                setUpFinal(one, llAFCFinal);
                break;
        }
    }

    // sums the scores of a round from the view of the own club (id 13)
    private LeagueCalendar computeScore(List<LeagueCalendar> eachRound) {
        // The own club's goals go in homeScore and the opponent's in guestScore, whichever side
        // each match put them on.
        LeagueCalendar score = new LeagueCalendar();

        int hs = 0;
        int gs = 0;
        // Worked example with two legs: the club at home wins 2:1, then away it wins 1:0 (recorded
        // as home 0, guest 1). hs = 2 + 1 = 3 and gs = 1 + 0 = 1, so the total shows 3:1.
        for (int i = 0; i < eachRound.size(); i++) {
            if (13 == eachRound.get(i).homeClubId) {
                hs += eachRound.get(i).homeScore;
                gs += eachRound.get(i).guestScore;
                // Names and logos are overwritten on every pass, so the last match in the list
                // supplies them. The own club's side always lands in the home fields.
                score.homeClubLogo = eachRound.get(i).homeClubLogo;
                score.homeClubName = eachRound.get(i).homeClubName;
                score.guestClubLogo = eachRound.get(i).guestClubLogo;
                score.guestClubName = eachRound.get(i).guestClubName;
            } else {
                hs += eachRound.get(i).guestScore;
                gs += eachRound.get(i).homeScore;
                score.homeClubLogo = eachRound.get(i).guestClubLogo;
                score.guestClubLogo = eachRound.get(i).homeClubLogo;
                score.homeClubName = eachRound.get(i).guestClubName;
                score.guestClubName = eachRound.get(i).homeClubName;
            }
        }
        // Setting homeClubId to 13 makes setUpFinal highlight the home name on the total row.
        // guestClubId keeps its default.
        score.homeClubId = Integer.parseInt("13");
        score.homeScore = hs;
        score.guestScore = gs;
        return score;
    }

    private void setUpFinal(List<LeagueCalendar> items, final LinearLayout ll) {
        // An empty round hides its layout and gets no aggregate row.
        if (items.size() != 0) {
            ll.setVisibility(View.VISIBLE);
            // Keeps the header child and removes rows left from the previous render.
            if(ll.getChildCount()>1){
                ll.removeViews(1,ll.getChildCount()-1);
            }
            // Inserts the aggregate into the caller's list, so the loop draws it first. Example:
            // two legs give three rows, the total plus two matches. The extra entry stays in the
            // list until populateItems clears it.
            items.add(0, computeScore(items));
            for (int i = 0; i < items.size(); i++) {
                final View item = LayoutInflater.from(getActivity()).inflate(R.layout.item_club_standings_afc, ll, false);
                // The copy gives the anonymous class an unchanging index. Index 0 marks the total
                // row.
                final int j = i;
                Observable.just(items.get(i))
                        .subscribe(new Action1<LeagueCalendar>() {
                            @Override
                            public void call(LeagueCalendar calendar) {
                                item.findViewById(R.id.tvHead).setVisibility(View.VISIBLE);
                                if (j == 0)
                                    ((TextView) item.findViewById(R.id.tvHead)).setText("总分");
                                else
                                    ((TextView) item.findViewById(R.id.tvHead)).setText("主/客");
                                ((TextView) item.findViewById(R.id.tvHome)).setText(calendar.homeClubName);
                                ((TextView) item.findViewById(R.id.tvGuest)).setText(calendar.guestClubName);
                                ((TextView) item.findViewById(R.id.tvScore)).setText(calendar.homeScore + ":" + calendar.guestScore);
                                PicassoManager.setImage(getActivity(), calendar.homeClubLogo, R.drawable.default_news_bg, R.drawable.default_news_bg, (ImageView) item.findViewById(R.id.ivHomeLogo));
                                PicassoManager.setImage(getActivity(), calendar.guestClubLogo, R.drawable.default_news_bg, R.drawable.default_news_bg, (ImageView) item.findViewById(R.id.ivGuestLogo));
                                if(13==calendar.homeClubId)
                                    ((TextView) item.findViewById(R.id.tvHome)).setTextColor(-10144871);
                                if(13==calendar.guestClubId)
                                    ((TextView) item.findViewById(R.id.tvGuest)).setTextColor(-10144871);

                            }
                        });
                ll.addView(item);
            }
        } else {
            ll.setVisibility(View.GONE);
        }
    }

    /**
     * Called by EventBus for each posted DataYearChangeEvent while registered. It reloads only
     * when the season on screen is out of date.
     */
    public void onEvent(DataYearChangeEvent event) {
        if (year != ClubConfig.year) {
            fetchData();
        }
    }

    /**
     * Only sets the click listener. The animation started on click is cleared by the success
     * callback in fetchData or by handleError.
     */
    public void DoReflesh(){
        afc_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.tip);
                animation.setInterpolator(new LinearInterpolator());
                afc_fab.startAnimation(animation);
                fetchData();
            }
        });
    }

    /**
     * Carries the tag payloads of the three zipped responses to handleData: qualification matches,
     * standings rows and knockout matches.
     */
    private class Info{
        List<LeagueCalendar> qualifications;
        List<LeagueTable> teams;
        List<LeagueCalendar> finals;

        public Info(List<LeagueCalendar> qualifications, List<LeagueTable> teams, List<LeagueCalendar> finals) {
            this.qualifications = qualifications;
            this.teams = teams;
            this.finals = finals;
        }
    }
}
