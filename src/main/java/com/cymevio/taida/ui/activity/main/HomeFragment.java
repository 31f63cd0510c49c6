/*
 * Builds the home screen: a pull-to-refresh news list whose header holds the next league match, a
 * marquee line and an auto-rotating image carousel. initData checks whether Wi-Fi or mobile is
 * connected; if neither is, it renders the cached HomeAllInfo from HomeinfoService, otherwise
 * fetchData zips three network requests into one HomeAllInfo. handleData renders that through
 * setupUI, ends the refresh indicator and replaces the cache with it. Pulling up appends further
 * news pages to newsListCache. A Timer, started from setupGallery and onResume and cancelled in
 * onPause, advances the carousel. initWidget must run before any data arrives, because setupUI
 * uses the header views it looks up.
 */
package com.cymevio.taida.ui.activity.main;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galvino.library.util.CheckUtil;
import com.google.gson.JsonObject;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.circle.VersionEntity;
import com.cymevio.taida.entity.data.BaselLeagueCalendar;
import com.cymevio.taida.entity.home.Advert;
import com.cymevio.taida.entity.home.HomeAllInfo;
import com.cymevio.taida.entity.home.HomeInfo;
import com.cymevio.taida.entity.home.LeagueCalendar;
import com.cymevio.taida.entity.home.RollImage;
import com.cymevio.taida.entity.news.News;
import com.cymevio.taida.entity.news.NewsList;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.net.service.DataService;
import com.cymevio.taida.net.service.NewsService;
import com.cymevio.taida.ui.activity.db.HomeinfoService;
import com.cymevio.taida.ui.activity.club.MemberAdapter;
import com.cymevio.taida.ui.activity.competition.CompetitionActivity;
import com.cymevio.taida.ui.adapter.home.NewsAdapter;
import com.cymevio.taida.ui.adapter.home.NewsAdapterEmpty;
import com.cymevio.taida.ui.common.BaseFragment;
import com.cymevio.taida.ui.common.BaseWebViewActivity;
import com.cymevio.taida.ui.view.xlistview.XListView;
import com.cymevio.taida.util.AppUtils;
import com.cymevio.taida.util.CommonDialog;
import com.cymevio.taida.util.PicassoManager;
import com.orhanobut.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func3;
import rx.schedulers.Schedulers;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment implements XListView.IXListViewListener {
    /**
     * Assigned by HomeFragment$$ViewBinder when initWidget calls ButterKnife.bind, so it is null
     * before that call.
     */
    @Bind(R.id.xlHome) XListView xlHome;//滚动刷新控件
    @Bind(R.id.multiStateView) RelativeLayout multiStateView;
    private View header;//listview的头部
    private MemberAdapter memberAdapter;//轮播图适配器
   private HomeinfoService service;//首页资讯缓存
    /**
     * 头部比分布局
     */
    private View game;
    /**
     * 走马灯
     */
    private TextView marquee;
    /**
     * 滚动图片标题
     */
    private TextView rollInfo;
    /**
     * 滚动头布局
     */
    private FrameLayout flRollImg;

    private ViewPager myVP;// 轮播图
    private LinearLayout llDot;// 包裹小点的

    /**
     * Rebuilt in setupGallery with one indicator per roll image; index i belongs to the image
     * shown when page % image count equals i.
     */
    private List<ImageView> dots = new LinkedList<>(); // 小点
    /**
     * Written on the UI thread by the pager's touch listener and read by RefreshTask on the Timer
     * thread; while it is true, the timer tick does not move the carousel.
     */
    private boolean mIsUserTouched = false; // 判断是否触摸到广告
    /**
     * Raw page index from the last onPageSelected, also changed by RefreshTask before it asks the
     * pager to move.
     */
    private int currentPosition = 0;// 当前页面
    /**
     * Number of roll images from the most recent setupGallery call.
     */
    private int rollsCount;

    private RefreshTask task; //定时器任务
    private Timer timer; //定时器

    public static HomeFragment instance;

    /**
     * Returns one shared fragment, creating it on the first call; every later call returns that
     * same object instead of a new fragment.
     */
    public static HomeFragment newInstance() {
        if (instance == null) {
            instance = new HomeFragment();
        }
        return instance;
    }

    @Override
    public View onLibraryCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created here, before initData, which reads from it on the offline path.
        service = new HomeinfoService(getContext());
        return inflater.inflate(R.layout.fragment_home, null);
    }




    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        ButterKnife.bind(this, view);
        // The header is inflated on its own and added to the list, so the match block, marquee and
        // carousel scroll with the news rows.
        header = View.inflate(activity, R.layout.layout_homehead, null);
        game = header.findViewById(R.id.head);
        marquee = (TextView) header.findViewById(R.id.tvMarquee);
        rollInfo = (TextView) header.findViewById(R.id.tvRollInfo);
        flRollImg = (FrameLayout) header.findViewById(R.id.flRollImg);
        MainActivity.menu.addIgnoredView(flRollImg);
        myVP = (ViewPager) header.findViewById(R.id.vpGallery);
        llDot = (LinearLayout) header.findViewById(R.id.llDot);
        xlHome.addHeaderView(header);
        xlHome.setPullRefreshEnable(true);
        xlHome.setPullLoadEnable(true);
        // More pages load only when the user pulls up, through onLoadMore, not automatically at
        // the end of the list.
        xlHome.setAutoLoadEnable(false);
        xlHome.setXListViewListener(this);
        xlHome.setRefreshTime(getTime());
        // Built once here because both handleError and setupUI fall back to it whenever no news
        // list is available.
        mNewsAdapterEmpty = new NewsAdapterEmpty(getActivity());
        // The update check runs once per widget setup, independently of the home data requests.
        getVersion(AppUtils.getVersionName(activity));
    }

    /**
     * Last HomeAllInfo passed to handleData, whether it came from the cache or the network.
     */
    private HomeAllInfo Info;

    @Override
    public void initData() {
        super.initData();
        //获取手机的网络状态
        ConnectivityManager connMgr = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isWifiConn = networkInfo.isConnected();
        networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean isMobileConn = networkInfo != null && networkInfo.isConnected();
       //如果无网络，使用缓存
        if (!isMobileConn && !isWifiConn) {
            // When nothing is cached this can be null; setupUI then shows the empty adapter and
            // hides the match, marquee and carousel, and handleData caches nothing.
            Info = service.getObject();
            Logger.e("网络未连接"+Info);
             handleData(Info);
       //获取到网络
        } else {
            // isFirst is true, so a failure here swaps in the empty adapter rather than keeping an
            // old list.
            fetchData(true);
        }
    }


    /**
     * Resets nextPage to 1 so the next onLoadMore asks for page 2. isFirst only changes how
     * handleError treats a failure.
     */
    private void fetchData(boolean isFirst) {
        nextPage = 1;

        if (xlHome.mHeader.mState == 0) {
        }
        NewsService ns = RestClient.getInstance().getNewsService();
        DataService ds = RestClient.getInstance().getDataService();
        // zip emits only once all three requests have produced a value; if any one fails, the
        // whole result goes to the error handler.
        Observable.zip(ns.getHomeInfo(), ns.getAdvert(), ds.getNextLeagueCalendar(), new Func3<HomeInfo, List<Advert>, BaselLeagueCalendar, HomeAllInfo>() {
            @Override
            public HomeAllInfo call(HomeInfo h, List<Advert> list, BaselLeagueCalendar b) {
                // The match from the calendar response is copied into homeInfo.league, which is
                // the field setupUI reads.
                h.league = b.tag;
                return new HomeAllInfo(list, h);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<HomeAllInfo>bindToLifecycle())
                .subscribe(new Action1<HomeAllInfo>() {
                    @Override
                    public void call(HomeAllInfo homeAllInfo) {
                        handleData(homeAllInfo);
                    }
               }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                       handleError(throwable, isFirst);
                   }
                });
    }

    /**
     * On the first load, a failure clears the list to the empty adapter, wires the menu button,
     * hides the marquee and turns off load-more. On a pull refresh, the list already shown stays.
     * In both cases finishRefresh(false) shows the failure hint, and the cache is left untouched.
     */
    private void handleError(Throwable throwable, boolean isFirst) {
        Logger.d(Log.getStackTraceString(throwable));
        if (isFirst) {

            xlHome.setAdapter(mNewsAdapterEmpty);
            ImageView ivHomeMenu = (ImageView) game.findViewById(R.id.ivHomeMenu);
            ivHomeMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.setMenuOpen();
                }
            });
            marquee.setVisibility(View.GONE);
            xlHome.setPullLoadEnable(false);

        }
        finishRefresh(false);
    }

    /**
     * Renders first, then closes the refresh header, then replaces the cache: deleAll followed by
     * saveInfo leaves only this object stored. A null argument skips caching, so the earlier cache
     * stays.
     */
    private void handleData(HomeAllInfo homeAllInfo) {
        setupUI(homeAllInfo);
        finishRefresh(true);
        Info = homeAllInfo;
        //进行缓存
        if (Info != null) {
            service.deleAll();
            service.saveInfo(Info);
        }
    }

    /**
     * Holds the news shown in the list; setupUI sets it to the server's list, and onLoadMore
     * appends later pages to it.
     */
    private List<News> newsListCache = new ArrayList<News>();
    private List<Advert> adListCache = new ArrayList<Advert>();
    /**
     * Stays null until setupUI receives news; onLoadMore and setRead work through it.
     */
    NewsAdapter adapter;
    /**
     * Each section (news list, match header, marquee, carousel) is shown or hidden on its own null
     * checks against d.
     */
    private void setupUI(HomeAllInfo d) {
        if (d != null&&d.homeInfo.news!=null) {
            // This takes the same list object from d, not a copy, so pages appended in onLoadMore
            // also grow d.homeInfo.news.list.
            newsListCache = d.homeInfo.news.list;
            adListCache = d.adverts;
            adapter = new NewsAdapter(activity, d.homeInfo.news.list, d.adverts);
            xlHome.setAdapter(adapter);
             xlHome.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                 @Override
                 public void onItemClick(AdapterView parent, final View view, final int position, long id) {
                     // The row index is shifted by two for the headers ahead of the data, so the
                     // first data row at position 2 maps to item 0. An item can be a News or an
                     // Advert; any other type is ignored.
                     Observable.just(adapter.getDataItem(position -2)).subscribe(new Action1<Object>() {
                         @Override
                         public void call(Object o) {
                             if (o instanceof News) {
                                 News n = (News) o;
                                 Intent intent = new Intent(getActivity(), BaseWebViewActivity.class);
                                 intent.putExtra("web_title", "新闻详情");
                                 intent.putExtra("web_url", n.links);
                                 intent.putExtra("news_id", n.id);
                                 intent.putExtra("is_news", true);//是否是资讯详情
                                 intent.putExtra("news", n);
                                 //position 减去列表前面两个头部所占的位置
                                 intent.putExtra("position", position - 2);
                                 // Started through the activity with request code 100; setRead
                                 // later handles that code using the news and position extras set
                                 // here.
                                 getActivity().startActivityForResult(intent, 100);
                             } else if (o instanceof Advert) {
                                 Advert ad = (Advert) o;
                                 Intent intent = new Intent(getActivity(), BaseWebViewActivity.class);
                                 intent.putExtra("web_title", "广告");
                                 intent.putExtra("is_news", true);//是否是资讯详情
                                 intent.putExtra("web_url", ad.links);
                                 // Adverts open with a plain startActivity, so no result comes
                                 // back for them.
                                 startActivity(intent);
                             }
                         }
                     });
                 }
             });
        } else {

            xlHome.setAdapter(mNewsAdapterEmpty);
            ImageView ivHomeMenu = (ImageView) game.findViewById(R.id.ivHomeMenu);
            ivHomeMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.setMenuOpen();
                }
            });
            marquee.setVisibility(View.GONE);
            xlHome.setPullLoadEnable(false);


        }


        // The match header is shown only when a league entry is present; otherwise it is hidden.
        if (d != null&&d.homeInfo.league!=null) {
            //有数据添加头布局
            game.setVisibility(View.VISIBLE);
            Observable.just(d.homeInfo.league).subscribe(new Action1<LeagueCalendar>() {
                @Override
                public void call(LeagueCalendar league) {
                    // Any matchStatus other than 3 shows the score as home:guest, for example 2:1;
                    // status 3 shows VS instead.
                    if (league.matchStatus != 3) {
                        ((TextView) game.findViewById(R.id.tvVS)).setText(league.homeScore + ":" + league.guestScore);
                    } else {
                        ((TextView) game.findViewById(R.id.tvVS)).setText("VS");
                    }
                    ((TextView) game.findViewById(R.id.tvHome)).setText(league.homeClubName);
                    ((TextView) game.findViewById(R.id.tvGuest)).setText(league.guestClubName);
                    ((TextView) game.findViewById(R.id.tvGameRound)).setText(league.typeName + " " + league.roundName);
                    ((TextView) game.findViewById(R.id.tvStadium)).setText(league.stadium);
                    ((TextView) game.findViewById(R.id.tvStartTime)).setText(league.kickAt.substring(0, 16));

                    ImageView ivHomeMenu = (ImageView) game.findViewById(R.id.ivHomeMenu);
                    ivHomeMenu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MainActivity.setMenuOpen();
                        }
                    });
                    PicassoManager.setImage(getActivity(), league.homeClubLogo, R.drawable.default_news_bg,
                            R.drawable.default_news_bg, (ImageView) game.findViewById(R.id.ivHomeLogo));
                    PicassoManager.setImage(getActivity(), league.guestClubLogo, R.drawable.default_news_bg,
                            R.drawable.default_news_bg, (ImageView) game.findViewById(R.id.ivGuestLogo));
                }
            });
            // Tapping the match header opens CompetitionActivity with the league object passed as
            // the "LeagueCalendar" extra.
            game.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, CompetitionActivity.class);
                    intent.putExtra("LeagueCalendar", d.homeInfo.league);
                    startActivity(intent);
                }
            });
        } else {
            game.setVisibility(View.GONE);
        }

        // Pads the marquee with tabs up to a 70-character line. Length counts characters other
        // than spaces, and space + 1 tabs are appended; for example, 50 such characters give space
        // 20 and 21 tabs. At 70 or more, the text is set unpadded.
        if (d != null && d.homeInfo.marquee != null && !TextUtils.isEmpty(d.homeInfo.marquee)) {
            marquee.setText(d.homeInfo.marquee);
            int length = d.homeInfo.marquee.replaceAll(" ", "").length();
            marquee.setVisibility(View.VISIBLE);
            int line = 70;
            int space = line - length;
            if (space > 0) {
                StringBuffer s = new StringBuffer();
                for (int i = 0; i <= space; i++) {
                    s.append("\t");
                }
                String content = d.homeInfo.marquee + s;
                marquee.setText(content);
            } else {
                marquee.setText(d.homeInfo.marquee);
            }
        } else {
            marquee.setVisibility(View.GONE);
        }
        // The carousel is set up only for a non-empty list; setupGallery divides page numbers by
        // the image count, so an empty list must not reach it.
        if (d != null && d.homeInfo.rollimage != null && d.homeInfo.rollimage.size() != 0) {
            flRollImg.setVisibility(View.VISIBLE);
            setupGallery(d.homeInfo.rollimage);
        } else {
            flRollImg.setVisibility(View.GONE);
        }
    }

//滚动主组件初始化
    private void setupGallery(final List<RollImage> rolls) {
        // Dots are cleared and rebuilt on every call, so a refresh with a different image count
        // leaves no stale indicators.
        rollsCount = rolls.size();
        llDot.removeAllViews();
        dots.clear();
        for (int i = 0; i < rolls.size(); i++) {
            ImageView dot = new ImageView(getActivity());
            dot.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dot.setPadding(5, 5, 5, 5);
            dots.add(dot);
            llDot.addView(dot);
        }

        // A new adapter on each refresh; it is also what lets startTimer schedule ticks.
        memberAdapter = new MemberAdapter(getActivity(), rolls, myVP, 1);
        myVP.setAdapter(memberAdapter);
        // Returns false, so the pager still handles the swipe. Down and move mark the carousel as
        // touched, and up clears the mark.
        myVP.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                    mIsUserTouched = true; //接触到
                } else if (action == MotionEvent.ACTION_UP) {
                    mIsUserTouched = false; //未接触到
                }
                return false;
            }
        });
        myVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < dots.size(); i++) {
                    if (i == position % rolls.size()) {
                        dots.get(position % rolls.size()).setImageResource(R.drawable.dot_current_ic);
                    } else {
                        dots.get(i).setImageResource(R.drawable.dot_ic);
                    }
                }
                currentPosition = position;
                rollInfo.setVisibility(View.VISIBLE);
                if (rolls.get(position % rolls.size()).title != null) {
                    String s = rolls.get(position % rolls.size()).title;
                    // Titles over 22 characters are cut to 22, prefixed with two spaces and
                    // followed by "..."; shorter titles are shown as they are.
                    if (s.length() > 22) {
                        rollInfo.setText("  " + s.substring(0, 22) + "...");
                    } else {
                        rollInfo.setText(rolls.get(position % rolls.size()).title);
                    }

                } else {
                    // A null title clears the caption instead of keeping the previous image's
                    // text.
                    rollInfo.setText("");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // 启动定时器
        startTimer();
    }


    /**
     * Page number last requested: fetchData resets it to 1, onLoadMore increments it before the
     * request, and a failed load decrements it again.
     */
    private int nextPage = 1;
    private boolean hasNext = false;

    @Override
    public void onRefresh() {
        // Load-more is disabled while refreshing so both requests cannot run at once; onLoad turns
        // it back on.
        xlHome.setPullLoadEnable(false);
        fetchData(false);
    }


    /**
     * Acts only when the header's mState is 2. In either case the hint stays for 1000 ms, and then
     * onLoad closes both indicators.
     */
    private void finishRefresh(boolean isSuccess) {
        if (xlHome.mHeader.mState == 2) {
            if (isSuccess) {
                xlHome.mHeader.mHintTextView.setText("刷新成功");
                xlHome.mHeader.mHintTextView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onLoad();
                    }
                }, 1000);
            } else {
                xlHome.mHeader.mHintTextView.setText("刷新失败");
                xlHome.mHeader.mHintTextView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onLoad();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Acts only when the footer's mState is 2. The success hint depends on hasNext and shows for
     * 1000 ms; the failure hint stays for 2000 ms before onLoad.
     */
    private void finishLoadMore(boolean isSuccess, boolean isHasNext) {
        if (xlHome.mFooterView.mState == 2) {
            if (isSuccess) {
                if (isHasNext) {
                    xlHome.mFooterView.mHintView.setText("加载完成");
                } else {
                    xlHome.mFooterView.mHintView.setText("没有更多信息了");
                }
                xlHome.mFooterView.mHintView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onLoad();
                    }
                }, 1000);
            } else {
                xlHome.mFooterView.mHintView.setText("加载失败");
                xlHome.mFooterView.mHintView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onLoad();
                    }
                }, 2000);
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Pull-refresh is disabled during loading so a refresh cannot reset nextPage while a page
        // request is pending.
        xlHome.setPullRefreshEnable(false);
        NewsService ns = RestClient.getInstance().getNewsService();

        // Pre-increment: right after fetchData the first call asks for page 2. If it fails, the
        // error handler returns nextPage to 1, so a retry asks for page 2 again.
        ns.getNews(0, 10, ++nextPage, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<NewsList>bindToLifecycle())
                .subscribe(new Action1<NewsList>() {
                    @Override
                    public void call(NewsList newsList) {
                       if (newsList.list != null && newsList.list.size() != 0) {
                             newsListCache.addAll(newsList.list);
                            // The adapter is given the whole accumulated list together with the
                            // adverts, not just the new page.
                            adapter.dataChage(newsListCache, adListCache);
                            finishLoadMore(true, newsList.hasNext); //有数据
                       } else {
                            // An empty page still counts as a success and passes on the server's
                            // hasNext.
                            finishLoadMore(true, newsList.hasNext); //无数据
                      }
                    }
              },
                        new Action1<Throwable>() {
                     @Override
                    public void call(Throwable throwable) {
                            nextPage--;
                          Logger.d(Log.getStackTraceString(throwable));
                          finishLoadMore(false, false);
                      }
                   });
    }

    /**
     * 停止刷新
     */
    private void onLoad() {
        // Re-enables both gestures that onRefresh and onLoadMore turned off, stops both indicators
        // and stamps the refresh time.
        xlHome.setPullLoadEnable(true);
        xlHome.setPullRefreshEnable(true);
        xlHome.stopRefresh();
        xlHome.stopLoadMore();
        xlHome.setRefreshTime(getTime());
    }

    /**
     * @return 获取刷新时间
     */
    private String getTime() {
        // Formats the current time as yy-MM-dd HH:mm for the refresh header.
        SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm",
                Locale.CHINA);
        return format.format(new Date());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
        // startTimer schedules ticks only when memberAdapter exists, so before the first carousel
        // is built nothing runs.
        startTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled java.util.Timer cannot schedule again, which is why startTimer always
        // creates a new Timer and task.
        timer.cancel();
        task.cancel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * 图片自动轮播
     */
    private void startTimer() { // 定时器
        // Cancelling the old timer and task first keeps repeated calls, from each refresh and each
        // resume, from stacking several timers.
        if (timer != null) {
            timer.cancel();
        }
        if (task != null) {
            task.cancel();
        }
        timer = new Timer();
        task = new RefreshTask();
        if (memberAdapter != null) {
            // Fixed-delay schedule: the first tick after 1 second, then one every 3 seconds.
            timer.schedule(task, 1000L, 3000L);
        }
    }

    /**
     * 广告自动切换定时器
     */
    class RefreshTask extends TimerTask {

        @Override
        public void run() {

            // Runs on the Timer's own thread, so the pager change is posted to the UI thread with
            // runOnUiThread. Ticks are skipped while the user is touching the carousel.
            if (!mIsUserTouched) {
                currentPosition = currentPosition + 1 % memberAdapter.getCount();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On the adapter's last page the pager jumps to rollsCount - 1 without
                        // animation; any other position is set with the default animated scroll.
                        if (currentPosition == memberAdapter.getCount() - 1) {
                            myVP.setCurrentItem(rollsCount-1, false);
                        } else {
                            myVP.setCurrentItem(currentPosition);
                        }
                    }
                });

            }

        }
    }

    /**
     * Handles the result of a news detail opened with request code 100: the returned "news" extra
     * replaces the row at the "position" extra (default 0). Nothing happens without data, an
     * adapter or a news object.
     */
    public void setRead(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && data != null) {
            if (adapter != null) {
                News news = (News) data.getSerializableExtra("news");
                if (news != null) {
                    adapter.refreshForOneItem(data.getIntExtra("position", 0), xlHome, news, 2);
                }
            }
        }
    }

    private NewsAdapterEmpty mNewsAdapterEmpty;

    /**
     * Sends the installed version name to the version service. Boolean.parseBoolean treats
     * anything but "true" (ignoring case), including null, as false, so such an isLatest value
     * shows the dialog. isTooOld chooses the forced-update tip and the force flag; confirming
     * starts NotificationUpdateActivity with the APK url and sets MainActivity.isUpdate. An empty
     * response or tag does nothing, and a failure is only logged.
     */
    private void getVersion(String version) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("version", version);

        RestClient.getInstance().getCircleService().getVersion(jsonObject, new Callback<VersionEntity>() {
            @Override
            public void success(final VersionEntity baseEntity, Response response) {
                if (!CheckUtil.isEmpty(baseEntity)) {
                    if (CheckUtil.isEmpty(baseEntity.tag)) {
                        return;
                    }
                    if (!Boolean.parseBoolean(baseEntity.tag.isLatest)) {
                        CommonDialog.getInstance().CommonUpdata(activity, baseEntity.tag.version, Boolean.parseBoolean(baseEntity.tag.isTooOld)
                                ? baseEntity.tag.forceUpdateTip : baseEntity.tag.latestVersionInfo, Boolean.parseBoolean(baseEntity.tag.isTooOld), baseEntity.tag.size, new CommonDialog.CommonUpdata() {
                            @Override
                            public void updata() {
                                Intent it = new Intent(getActivity(), NotificationUpdateActivity.class);
                                it.putExtra("apkpath", baseEntity.tag.url);
                                it.putExtra("isTooOld", Boolean.parseBoolean(baseEntity.tag.isTooOld));
                                MainActivity.isUpdate = true;
                                startActivity(it);
                            }
                        });
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("error==", error + "");
            }
        });
    }
}
