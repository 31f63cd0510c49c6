/*
 * Shows one match: a header with clubs, logos, round, stadium, kick-off time, status and score,
 * above five tabbed fragments that share one argument bundle holding the match id. Match data
 * comes from the LeagueCalendar intent extra. When that extra has no home club name, the record is
 * fetched by id and rendered through handleData into setUpMatch, and the same fetch reruns on
 * every tab change and on a new intent. The TokTv SDK is driven alongside: lifecycle, back-press,
 * configuration and result callbacks are forwarded to it, its button follows a server config
 * value, and inner classes supply match info and route its login and logout requests to the app's
 * user service.
 */
package com.cymevio.taida.ui.activity.competition;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galvino.library.ui.widget.LibraryTabbar;
import com.galvino.library.util.CheckUtil;
import com.galvino.library.util.PreferencesUtil;
import com.galvino.library.util.ToastUtil;
import com.google.gson.JsonObject;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.BaseEntity;
import com.cymevio.taida.entity.data.BaselLeagueCalendar;
import com.cymevio.taida.entity.home.LeagueCalendar;
import com.cymevio.taida.eventbus.CompetitionDataChangeEvent;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.activity.login.LoginActivity;
import com.cymevio.taida.ui.common.BaseFragmentActivity;
import com.cymevio.taida.ui.view.WaitProgressDialog;
import com.cymevio.taida.util.CommonDialog;
import com.cymevio.taida.util.PicassoManager;
import com.cymevio.taida.util.UserManager;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import tv.tok.TokTv;
import tv.tok.TokTvInjectedAuthHandler;
import tv.tok.TokTvSocialSelfieDataProvider;
import tv.tok.model.MatchInfo;

public class CompetitionActivity extends BaseFragmentActivity
{

    @Bind(R.id.competition_idot_ll)
    LinearLayout competition_idot_ll;

    @Bind(R.id.guestScore)
    TextView guestScore;

    /**
     * Each lifecycle override below forwards to this SDK handle. onDestroy passes the destroy
     * callback to it and then sets it to null.
     */
    TokTv tokTv;
    /**
     * 对应的fragment
     */
    HistoryFragment historyFragment;
    LineupFragment lineupFragment;
    EventFragment eventFragment;
    StatFragment statFragment;
    MatchVideoFragment matchVideoFragment;

    @Bind(R.id.ivGuestLogo)
    ImageView ivGuestLogo;
    @Bind(R.id.ivHomeLogo)
    ImageView ivHomeLogo;
    @Bind(R.id.masterScore)
    TextView masterScore;
    @Bind(R.id.match_status)
    TextView match_status;
    @Bind(R.id.tabbar)
    LibraryTabbar tabbar;
    @Bind(R.id.tvGameRound)
    TextView tvGameRound;
    @Bind(R.id.tvGuest)
    TextView tvGuest;
    @Bind(R.id.tvHome)
    TextView tvHome;
    @Bind(R.id.tvStadium)
    TextView tvStadium;
    @Bind(R.id.tvStartTime)
    TextView tvStartTime;
    @Bind(R.id.tvVS)
    TextView tvVS;

    private int delay;

    /**
     * Match currently shown. onNewIntent replaces it, and reFleshData and the selfie provider read
     * it. Records fetched by id are rendered but not stored here.
     */
    private LeagueCalendar leagueCalendar;
    /**
     * Tab entries in the order history, lineup, events, stats, video. Positions passed to
     * setCurrentItem index into this order.
     */
    private List<LibraryTabbar.TabInfo> tabInfos = new ArrayList<LibraryTabbar.TabInfo>();

    /**
     * The layout is set before the TokTv calls. The button starts hidden, so only a matching
     * HideToktv config reply makes it visible.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_match_detail);

        tokTv.onActivityCreate(this, savedInstanceState);
        tokTv.setInjectedAuthHandler(new MyTokTvInjectedAuthHandler());
        tokTv.setSocialSelfieDataProvider(new MySocialSelfieDataProvider());
        //默认隐藏
        tokTv.setButtonVisibility(false);

        requestData("HideToktv");

    }

    /**
     * Fetches a user config value by key and toggles the TokTv button from its tag. The text
     * "false" shows the button, and any other non-empty tag hides it. An empty reply or empty tag
     * leaves the button as it is, and a failed request hides it. The request runs on the io
     * scheduler and delivers on the main thread, and bindToLifecycle ties the subscription to this
     * activity's lifecycle.
     */
    private void requestData(String key)
    {

        RestClient.getInstance().getUserInfoService().getUserConfig(key)
                .subscribeOn(Schedulers.io()).compose(this.<JsonObject>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(s ->
                {
                    if (!CheckUtil.isEmpty(s) && !CheckUtil.isEmpty(s.get("tag").getAsString()))
                    {
                        if (s.get("tag").getAsString().equals("false"))
                        {
                            tokTv.setButtonVisibility(true);
                        } else
                        {
                            tokTv.setButtonVisibility(false);
                        }

                    }

                }, e ->
                {
                    Logger.e("=======================" + e.getMessage());
                    tokTv.setButtonVisibility(false);
                });


    }

    @Override
    protected void initHeader()
    {
        super.initHeader();
        setCommonTitle("赛事信息");
        // Tapping the back control finishes the activity and then sets the TokTv button visible
        // again.
        setCommonLeft(R.drawable.common_back_click_new, "返回", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
                tokTv.setButtonVisibility(true);
            }
        });
    }

    @Override
    protected void initWidget()
    {
        super.initWidget();
        // Binding must come before anything below touches a bound view, including setUpMatch and
        // tabbar.
        ButterKnife.bind(this);
        View view1 = getTabIndicator("历史对阵");
        View view2 = getTabIndicator("首发阵容");
        View view3 = getTabIndicator("比赛事件");
        View view4 = getTabIndicator("数据统计");
        View view5 = getTabIndicator("比赛视频");

        // The extra may be a full record or carry only an id. A null homeClubName is taken to mean
        // the rest must be fetched.
        leagueCalendar = (LeagueCalendar) getIntent().getSerializableExtra("LeagueCalendar");

        Bundle bundle = new Bundle();
        if (leagueCalendar != null && leagueCalendar.homeClubName != null)
        {
            setUpMatch(leagueCalendar);
        } else
        {

            // Asynchronous: the header stays as laid out until the reply arrives and handleData
            // renders it. Failures are only logged by handleError.
            RestClient.getInstance().getDataService().getLeagueCalendarById(String.valueOf(leagueCalendar.id))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(this
                    .bindToLifecycle()).subscribe(new Action1<BaselLeagueCalendar>()
            {
                @Override
                public void call(BaselLeagueCalendar baselLeagueCalendar)
                {
                    handleData(baselLeagueCalendar.tag);
                }
            }, this::handleError);

        }
        // The id is read from the intent's record even while the fetch above is pending. The same
        // Bundle instance is then given to all five fragments.
        bundle.putString("id", String.valueOf(leagueCalendar.id));

        historyFragment = HistoryFragment.newInstance();
        historyFragment.setArguments(bundle);

        lineupFragment = LineupFragment.newInstance();
        lineupFragment.setArguments(bundle);

        eventFragment = EventFragment.newInstance();
        eventFragment.setArguments(bundle);

        statFragment = StatFragment.newInstance();
        statFragment.setArguments(bundle);

        matchVideoFragment = MatchVideoFragment.newInstance();
        matchVideoFragment.setArguments(bundle);
        tabInfos.add(new LibraryTabbar.TabInfo(view1, historyFragment));
        tabInfos.add(new LibraryTabbar.TabInfo(view2, lineupFragment));
        tabInfos.add(new LibraryTabbar.TabInfo(view3, eventFragment));
        tabInfos.add(new LibraryTabbar.TabInfo(view4, statFragment));
        tabInfos.add(new LibraryTabbar.TabInfo(view5, matchVideoFragment));

        tabbar.addTabs(tabInfos, getSupportFragmentManager());
        // Every page switch refetches the match and redraws the header, so score and status are
        // updated while the user moves between tabs.
        tabbar.setOnTabPageChangeListener(new LibraryTabbar.OnTabPageChangeListener()
        {

            @Override
            public boolean onPageSelected(int position, Fragment fragment)
            {

                reFleshData();
                return false;
            }
        });
        // Tab 1 (lineup) is selected first in both branches. A known status other than 3, for
        // example 2, then moves the tabbar to tab 2 (events). Status 3, or a null status, stays on
        // tab 1.
        if (leagueCalendar != null && leagueCalendar.matchStatus != null)
        {
            tabbar.setCurrentItem(1);
            if (leagueCalendar.matchStatus != 3)
            {
                tabbar.setCurrentItem(2);
            }
        } else
        {
            tabbar.setCurrentItem(1);
        }
    }

    /**
     * Receives the LeagueCalendar taken from the response's tag field and renders it. The
     * leagueCalendar field keeps its earlier value.
     */
    private void handleData(LeagueCalendar rst)
    {
        setUpMatch(rst);
    }


    /**
     * Shared error consumer for the fetches. It logs the full stack trace and leaves the header
     * unchanged.
     */
    final void handleError(Throwable e)
    {
        Logger.e(Log.getStackTraceString(e));
    }

    private View getTabIndicator(String title)
    {
        // Inflated without a parent, and each call returns a fresh view, so each tab gets its own
        // indicator.
        View view = getLayoutInflater().inflate(R.layout.tab_indicator_news2, null);
        TextView tabTitle = (TextView) view.findViewById(R.id.tvIndicatorNews);
        tabTitle.setText(title);
        return view;
    }

    /**
     * Fills the header from one record. kickAt is parsed with the pattern yyyy-MM-dd HH:mm:ss into
     * epoch milliseconds stored in leagueTime, which is then formatted as year, month and day in
     * Chinese form plus hours and minutes. If parsing fails, the stack trace is printed and
     * whatever leagueTime already held is formatted instead.
     */
    private void setUpMatch(LeagueCalendar e)
    {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String str = e.kickAt;
        try
        {
            Date date = sf.parse(str);
            e.leagueTime = date.getTime();
        } catch (ParseException le)
        {
            le.printStackTrace();
        }
        tvHome.setText(e.homeClubName);
        tvGuest.setText(e.guestClubName);
        // The round label is the type name and the round name joined by a single space.
        tvGameRound.setText(e.typeName + " " + e.roundName);
        tvStadium.setText(e.stadium);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年M月d日 HH:mm");
        String time = simpleDateFormat.format(e.leagueTime);
        tvStartTime.setText(time);
        // Each logo uses the same drawable both as placeholder and as error image.
        PicassoManager.setImage2(this, e.homeClubLogo, R.drawable.default_news_bg, R.drawable.default_news_bg,
                ivHomeLogo, 100);
        PicassoManager.setImage2(this, e.guestClubLogo, R.drawable.default_news_bg, R.drawable.default_news_bg,
                ivGuestLogo, 100);
        // Status codes map to labels, and an unknown code leaves the label empty. Only codes 2 and
        // 1 set a colour, green and red. Codes 3 and 4 set none, so a colour set by an earlier
        // render stays.
        String matchStatusStr = "";
        if (e.matchStatus == 3)
        {//未开赛
            matchStatusStr = "VS";
        } else if (e.matchStatus == 2)
        {//进行中
            match_status.setTextColor(0xFF29D76A);
            matchStatusStr = "进行中";
        } else if (e.matchStatus == 1)
        {//已结束
            match_status.setTextColor(0xFFFF5353);
            matchStatusStr = "已结束";
        } else if (e.matchStatus == 4)
        { //延期
            matchStatusStr = "延期";
        }
        match_status.setText("" + matchStatusStr);
        // Codes 3 and 4 hide both scores and the dot row. Other codes show the scores as text:
        // homeScore 2 and guestScore 1 become "2" and "1".
        if (3 == e.matchStatus || e.matchStatus == 4)
        {//未开赛
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.competition_tv_vs_new);
            masterScore.setVisibility(View.GONE);
            guestScore.setVisibility(View.GONE);
            competition_idot_ll.setVisibility(View.GONE);
        } else
        {
            masterScore.setVisibility(View.VISIBLE);
            guestScore.setVisibility(View.VISIBLE);
            masterScore.setText("" + e.homeScore);
            guestScore.setText("" + e.guestScore);

        }

    }


    /**
     * The reused activity receives another match. The field is replaced and the header is rendered
     * or fetched as in initWidget. Then a CompetitionDataChangeEvent carrying the new id as a
     * string is posted on the default EventBus. Tabs and fragment arguments are not rebuilt here.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        leagueCalendar = (LeagueCalendar) intent.getSerializableExtra("LeagueCalendar");
        if (leagueCalendar != null && leagueCalendar.homeClubName != null)
        {
            setUpMatch(leagueCalendar);
        } else
        {

            RestClient.getInstance().getDataService().getLeagueCalendarById(String.valueOf(leagueCalendar.id))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(this
                    .bindToLifecycle()).subscribe(new Action1<BaselLeagueCalendar>()
            {
                @Override
                public void call(BaselLeagueCalendar baselLeagueCalendar)
                {
                    handleData(baselLeagueCalendar.tag);
                }
            }, this::handleError);

        }
        EventBus.getDefault().post(new CompetitionDataChangeEvent(String.valueOf(leagueCalendar.id)));
    }

    /**
     * Public refresh: refetches by the current leagueCalendar id and redraws the header. The tab
     * change listener calls it on each page switch.
     */
    public void reFleshData()
    {

        RestClient.getInstance().getDataService().getLeagueCalendarById(String.valueOf(leagueCalendar.id)).subscribeOn
                (Schedulers.io
                        ()).observeOn(AndroidSchedulers.mainThread()).compose(this
                .bindToLifecycle()).subscribe(new Action1<BaselLeagueCalendar>()
        {
            @Override
            public void call(BaselLeagueCalendar baselLeagueCalendar)
            {
                handleData(baselLeagueCalendar.tag);
            }
        }, this::handleError);

    }

    /**
     * 字符串转日期
     *
     * @param time "yyyy-MM-dd HH:mm" 格式的时间
     * @return 解析后的日期
     * @throws Exception 解析失败时
     */
    public static Date ConverToDate(String time) throws Exception
    {
        // Minute precision. parse throws ParseException when the text does not begin with this
        // pattern.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return df.parse(time);
    }

    /**
     * Logs out on the server with an empty parameter map while a progress bar shows. Only errCode
     * 0 clears the local user and broadcasts the NotLogin action. The bar is dismissed when a
     * reply arrives. A network error shows a toast and prints the stack trace.
     */
    private void doLogout()
    {
        WaitProgressDialog.showProgressBar(null, false);
        Map<String, String> map = new HashMap<String, String>();
        RestClient.getInstance().getUserService().logout(map).subscribeOn(Schedulers.io()).compose(this.<BaseEntity>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(entity ->
        {
            WaitProgressDialog.dismissProgressBar();
            if (entity.errCode == 0)
            {
                UserManager.getInstance().logout();
                //发送退出登录广播
                Intent intent=new Intent();
                intent.setAction("NotLogin");
                sendBroadcast(intent);
            }
        }, e ->
        {
            ToastUtil.toast("网络错误");
            e.printStackTrace();
        });
    }

    /**
     * Builds TokTv MatchInfo from the leagueCalendar field, and returns an empty MatchInfo when
     * the field is empty. matchday keeps the first 16 characters of kickAt, which is the
     * yyyy-MM-dd HH:mm part of a yyyy-MM-dd HH:mm:ss value (10 + 1 + 5). The same text is parsed
     * into matchDateTime. kickAt needs at least 16 characters for substring to succeed.
     */
    private class MySocialSelfieDataProvider implements TokTvSocialSelfieDataProvider
    {
        @Override
        public MatchInfo getMatchInfo()
        {

            MatchInfo matchInfo = new MatchInfo();

            if (!CheckUtil.isEmpty(leagueCalendar))
            {
                // Uses the numeric round field wrapped in 第…轮, unlike the header, which shows
                // roundName. For example, round 5 gives the type name followed by 第5轮.
                matchInfo.competition = leagueCalendar.typeName + " " + "第" + leagueCalendar.round + "轮";//(赛事分类+轮次)
                matchInfo.stadium = leagueCalendar.stadium; //（球场）
                matchInfo.matchday =
                        leagueCalendar.kickAt.toString().substring(0, 16);
                //(比赛日期)
                try
                {
                    // A parse failure is caught here, so only matchDateTime stays unset and the
                    // remaining fields are still filled.
                    matchInfo.matchDateTime = (CompetitionActivity.ConverToDate(leagueCalendar.kickAt.toString()
                            .substring(0, 16))); // (比赛时间）
                    Log.d("gg", "gg");
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                matchInfo.homeName = leagueCalendar.homeClubName; //(主队名称）
                matchInfo.homeLogoURL = leagueCalendar.homeClubLogo; // 实际 url
                matchInfo.awayName = leagueCalendar.guestClubName;//(客队名称）
                matchInfo.awayLogoURL = leagueCalendar.guestClubLogo;
                // Scores are always shown and are taken from the stored record, not from the last
                // fetched one.
                matchInfo.showScores = true;
                matchInfo.homeScore = leagueCalendar.homeScore;
                matchInfo.awayScore = leagueCalendar.guestScore;

            }
            return matchInfo;
        }
    }

    public class MyTokTvInjectedAuthHandler implements TokTvInjectedAuthHandler
    {

        /**
         * The stored token is checked with the server first. errCode 0 hands the app's token to
         * TokTv as the access_token identity. Any other code opens LoginActivity. A network error
         * is logged and shown as a toast.
         */
        @Override
        public void onLoginActionRequested()
        {
            //验证token
            Map<String, String> map = new HashMap<String, String>();
            RestClient.getInstance().getUserService().checkToken(map).subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).compose(CompetitionActivity.this
                    .bindToLifecycle()).subscribe(entity ->
            {
                if (entity.errCode == 0)
                {
                    tokTv.setUserIdentity("access_token", UserManager
                            .getInstance().getToken());

                } else
                {
                    Intent intent = new Intent(CompetitionActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }, e ->
            {
                Logger.e(Log.getStackTraceString(e));
                Toast.makeText(CompetitionActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            });
        }

        @Override
        public void onLogoutActionRequested()
        {

            // The dialog shows the nickname saved under TokTvNick, or an empty string if none was
            // saved.
            CommonDialog.getInstance().TokTvDialog(CompetitionActivity.this, 
                                                   PreferencesUtil.getPreferences("TokTvNick", ""),
                    new CommonDialog.TokTvListener()
            {
                @Override
                public void Logout()
                {
                    //退出 proxy 服务器登录，需要清除SDK 中的identity
                    tokTv.clearUserIdentity("access_token");
                    // The TokTv identity is cleared before the app logout request is sent,
                    // whatever the server later replies.
                    doLogout();
                }
            });

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Forwarded after the base class so the SDK receives the new configuration.
        tokTv.onActivityConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The base class resumes first, then the SDK.
        tokTv.onActivityResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The base class pauses first, then the SDK.
        tokTv.onActivityPause(this);
    }

    @Override
    protected void onDestroy()
    {
        // After the base teardown: unregister from EventBus, pass the destroy callback to TokTv,
        // then drop the SDK, view, tab list and fragment references.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Don't forget this in order to gracefully destroy TokTv SDK
        tokTv.onActivityDestroy(this);
        tokTv = null;
        if (tabbar != null)
        {
            tabbar.clearDisappearingChildren();
            tabbar.removeAllViews();
            tabbar = null;
        }
        if (tabInfos != null)
        {
            tabInfos.clear();
            tabbar = null;
        }
        leagueCalendar = null;
        eventFragment = null;
        statFragment = null;
        historyFragment = null;
        matchVideoFragment = null;

    }

    @Override
    public void onBackPressed()
    {
        // Don't forget this in order to gracefully support back-press for TokTv authentication/selfies dialog
        if (!tokTv.onActivityBackPressed(this))
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to TokTv after the base class, so the SDK sees every request code.
        tokTv.onActivityResult(this, requestCode, resultCode, data);
    }
}
