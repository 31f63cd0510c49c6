/*
 * Shows a month calendar grid and, below it, the fixture on a chosen day, with its score and
 * events, an image, or its match history depending on the fixture's status. Stepping months,
 * picking a date in the dialog or receiving a DateDialogEvent rebuilds the calendar adapter calV
 * from year_c, month_c, day_c and the offset jumpMonth, then calls getData. The response stores
 * the month's fixtures in list and passes a two-digit day to matchInfo, which finds the fixture
 * whose kickAt has that day. setUpMatchView then fills the panel and starts a further request
 * chosen by matchStatus. selectedDay remembers the last day shown, so a later month response shows
 * that day again; null means day_c.
 */
package com.cymevio.taida.ui.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galvino.library.util.CheckUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.config.ClubApp;
import com.cymevio.taida.entity.data.EventMatch;
import com.cymevio.taida.entity.data.LeagueCalendarHistory;
import com.cymevio.taida.entity.data.MatchLine;
import com.cymevio.taida.entity.home.LeagueCalendar;
import com.cymevio.taida.entity.home.LeagueCalendar_new;
import com.cymevio.taida.eventbus.DateDialogEvent;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.adapter.competition.MatchCalendarAdapterNew;
import com.cymevio.taida.ui.adapter.home.LeftMenuActivityAdapter;
import com.cymevio.taida.ui.adapter.home.LeftMenuMatchAdapter;
import com.cymevio.taida.ui.adapter.home.LeftMenuMatchAfterAdapter;
import com.cymevio.taida.ui.common.BaseFragment;
import com.cymevio.taida.ui.util.LunarCalendar;
import com.cymevio.taida.ui.util.NoScrollGridView;
import com.cymevio.taida.ui.util.SpecialCalendar;
import com.cymevio.taida.ui.util.utils.ChooseMatchDateDialog;
import com.cymevio.taida.ui.view.MySmatrRefreshLayout;
import com.cymevio.taida.ui.view.SmartRefreshHeaderView;
import com.cymevio.taida.util.PicassoManager;
import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LeftMenuFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Single shared instance, created on the first getNewInstance call and returned by every later
     * call.
     */
    private static LeftMenuFragment Instance;
    /**
     * Inflated on the first onLibraryCreateView and returned again on later calls, so the same
     * view tree is reused.
     */
    public View view;

    private TextView topText;


    private LinearLayout btn_prev_month;
    private LinearLayout btn_next_month;
    private NoScrollGridView gridView;



    private static int jumpMonth = 0;      //切换月份时增加或减去的月数,默认为0（即显示当前月）
    private static int jumpYear = 0;       //年份偏移,默认为0(即当前年)
    private SpecialCalendar sc = null;
    private LunarCalendar lc = null;
    /**
     * year_c, month_c and day_c are the base date that the calendar adapter offsets by jumpMonth,
     * and the date initData shows in the header. They start as today and change only when a date
     * is picked, through the dialog or a DateDialogEvent.
     */
    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;
    /**
     * Today's date in yyyy-M-d form, set once in onLibraryCreateView.
     */
    private String currentDate = "";
    private int gvFlag = 0;
    /**
     * The last fixture put on the panel. It is not cleared when a later day has no fixture.
     */
    private LeagueCalendar matchInfo;

    //日历适配器
    private MatchCalendarAdapterNew calV = null;
    private LinearLayout tvVS_new;
    private LinearLayout competition_idot_ll;
    public static LeftMenuFragment getNewInstance() {
        if (Instance == null) {
            Instance = new LeftMenuFragment();
        }
        return Instance;
    }

    @Override
    public View onLibraryCreateView(LayoutInflater inflater,
                                    ViewGroup container, Bundle savedInstanceState) {
        // Pairs with the unregister in onDestroy. Registration is what lets onEventMainThread
        // receive DateDialogEvent.
        EventBus.getDefault().register(this);
        /**
         * 初始化SpecialCalendar和LunarCalendar类
         */
        sc = new SpecialCalendar();
        lc = new LunarCalendar(false);
        Date date = new Date();
        // The pattern yyyy-M-d writes month and day without leading zeros, so a day such as 5
        // formats as "5" and each split part parses straight to an int.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-M-d");
        currentDate = df.format(date);// 当期日期
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);
        // Because the view is kept in a field, a second call returns the first tree instead of
        // inflating a new one. Binding happens later, in initWidget.
        if (view == null)
            view = inflater.inflate(R.layout.home_leftmenu_fragment, container,
                    false);

        return view;
    }

    /**
     * These fields are filled by LeftMenuFragment$$ViewBinder when initWidget calls
     * ButterKnife.bind, so they are null before that call.
     */
    @Bind(R.id.left_bcak)
    ImageView left_bcak;
    @Bind(R.id.firstParent)
    LinearLayout firstParent;
    @Bind(R.id.calendar_cotent)
    LinearLayout calendar_cotent;
    @Bind(R.id.reflsh)
    MySmatrRefreshLayout reflsh;
    @Bind(R.id.day)
    TextView day;
    @Bind(R.id.week)
    TextView week;
    @Bind(R.id.weekc)
    TextView weekc;
    @Bind(R.id.match_info)
    TextView match_info;
    @Bind(R.id.match_parent)
    LinearLayout match_parent;
    @Bind(R.id.ivScheduleHomeIcon)
    ImageView ivScheduleHomeIcon;
    @Bind(R.id.tvScheduleHomeName)
    TextView tvScheduleHomeName;
    @Bind(R.id.ivScheduleGuestIcon)
    ImageView ivScheduleGuestIcon;
    @Bind(R.id.tvScheduleGuestName)
    TextView tvScheduleGuestName;
    @Bind(R.id.tvScheduleState)
    TextView tvScheduleState;
    @Bind(R.id.homeScores)
    TextView homeScores;
    @Bind(R.id.guestScores)
    TextView guestScores;
    @Bind(R.id.match_history)
    RecyclerView match_history;
    @Bind(R.id.acticity_rec)
    RecyclerView acticity_rec;
    @Bind(R.id.matchAfter_rec)
    RecyclerView matchAfter_rec;
    @Bind(R.id.match_history_parent)
    FrameLayout match_history_parent;
    @Bind(R.id.match_img)
    ImageView match_img;
    @Bind(R.id.memberBir)
    TextView memberBir;

    LinearLayoutManager matchmanager;
    LinearLayoutManager activitymanager;
    LinearLayoutManager matchAfterManager;
    LeftMenuMatchAdapter matchAdapter;
    LeftMenuActivityAdapter activityAdapter;
    LeftMenuMatchAfterAdapter menuMatchAfter;
    /**
     * The fixtures of the month last returned by getData. matchInfo searches it by day, and a null
     * or empty list means no fixture on any day.
     */
    private List<LeagueCalendar> list;
    private TextView tvNoGame;
    private String state;
    /**
     * The two-digit day last passed to matchInfo, or null to mean day_c. handleData reads it so
     * that a fresh month response shows the same day again.
     */
    private String selectedDay;

    @Override
    public void initWidget(View parent) {
        super.initWidget(parent);
        // Must run before any bound field is used below, since calendar_cotent, reflsh and the
        // other bound fields are null until this call.
        ButterKnife.bind(this, parent);

        matchmanager = new LinearLayoutManager(getContext());
        activitymanager = new LinearLayoutManager(getContext());
        matchAfterManager = new LinearLayoutManager(getContext());
        matchAdapter = new LeftMenuMatchAdapter(getContext());
        activityAdapter = new LeftMenuActivityAdapter(getContext());
        menuMatchAfter = new LeftMenuMatchAfterAdapter(getContext());

        // The calendar is a separate layout, inflated here and added into calendar_cotent. Its
        // grid, arrow buttons and title come from this view by findViewById, not from binding.
        View view = View.inflate(activity, R.layout.leftmenu_calendar, null);
        gridView = (NoScrollGridView) view.findViewById(R.id.gridview);
        btn_prev_month = (LinearLayout) view.findViewById(R.id.btn_prev_month);
        btn_next_month = (LinearLayout) view.findViewById(R.id.btn_next_month);
        tvVS_new = (LinearLayout) view.findViewById(R.id.tvVS_new);
        competition_idot_ll = (LinearLayout) view.findViewById(R.id.competition_idot_ll);
        topText = (TextView) view.findViewById(R.id.tv_month);
        calendar_cotent.addView(view);

        match_history.setAdapter(matchAdapter);
        match_history.setLayoutManager(matchmanager);
        matchAfter_rec.setLayoutManager(matchAfterManager);
        matchAfter_rec.setAdapter(menuMatchAfter);
        //日历
        addGridView();
        // Built from the base date and the current offsets. The grid click listener reads the calV
        // field at click time, so any later replacement of calV is used without reinstalling the
        // listener.
        calV = new MatchCalendarAdapterNew(activity, this.getResources(), jumpMonth,
                jumpYear, year_c, month_c, day_c, null);
        addGridView(); // 添加日历
        gridView.setAdapter(calV);
        addTextToTopTextView(topText);
        flshHeader = new SmartRefreshHeaderView(getContext());
        // A pull-to-refresh reruns initData, which clears selectedDay and refetches the month.
        // finishRefresh(1000) closes the header after a 1000 ms delay.
        reflsh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initData();
                refreshlayout.finishRefresh(1000);
            }
        });
        reflsh.setRefreshHeader(flshHeader);
        // Both heights are in pixels. A footer height of 0 leaves no space for a footer.
        reflsh.setHeaderHeightPx(200);
        reflsh.setFooterHeightPx(0);
        btn_prev_month.setOnClickListener(this);
        btn_next_month.setOnClickListener(this);
        topText.setOnClickListener(this);

        left_bcak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes a MainActivity hosts this fragment. The checks only skip
                // closing when the fragment is detached or the drawer field is null.
                if (getActivity() != null){
                    if (((MainActivity)getActivity()).drawerLayout!=null){
                        ((MainActivity)getActivity()).drawerLayout.closeDrawers();
                    }
                }


            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // Clearing selectedDay before getData makes the month response show day_c. getData is
        // asynchronous, so the header that initDate sets appears before the fixtures.
        selectedDay = null;
        getData();
        initDate("" + year_c, "" + month_c, "" + day_c);
        getDataMatch();
    }

    private void initDate(String year_c, String month_c, String day_c) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the + 1 before comparing with month_c. Only an exact
        // match with today adds the (今天) suffix.
        if (calendar.get(Calendar.DAY_OF_MONTH) == Integer.parseInt(day_c) && calendar.get(Calendar.MONTH) + 1 == Integer.parseInt(month_c) && calendar.get(Calendar.YEAR) == Integer.parseInt(year_c)) {
            day.setText(month_c + "月" + day_c + "日(今天)");
        } else {
            day.setText(month_c + "月" + day_c + "日");
        }
        week.setText(sc.getDayofWeek(year_c, month_c, day_c));

        String lunarDay = lc.getLunarDate(Integer.parseInt(year_c), Integer.parseInt(month_c), Integer.parseInt(day_c), false);
        // A lunar day string that contains 月 is shown as 初一 instead.
        lunarDay = (lunarDay.contains("月") ? "初一" : lunarDay);
        String year = lc.animalsYear(Integer.parseInt(year_c));
        Logger.e(lc.getYear() + "");
        // When lc.getYear() differs from the requested Gregorian year, the animal of lc.getYear()
        // is used; otherwise the animal of year_c itself.
        String animalsYear = lc.getYear() != Integer.parseInt(year_c) ? lc.animalsYear(lc.getYear()) : year;
        weekc.setText(animalsYear + "年" + lc.getLunarMonth(year_c, month_c, day_c) + lunarDay);
    }

    private void getData() {

        // Requests fixtures for the year and month that calV currently shows. The work runs on the
        // io scheduler and the result arrives on the main thread, and bindToLifecycle ties the
        // subscription to the fragment's lifecycle. Errors are only logged, and list keeps its
        // previous contents.
        RestClient.getInstance().getDataService().getLeagueByYearAndMonth(Integer.parseInt(calV.currentYear), Integer.parseInt(calV.currentMonth)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()).subscribe(new Action1<LeagueCalendar_new>() {
            @Override
            public void call(LeagueCalendar_new leagueCalendar) {
                handleData(leagueCalendar.getTag());
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Logger.e(throwable.getMessage());
            }
        });
    }

    public void getMemberBirInfo(){
        List list = new ArrayList<>();
        for (int i =0;i<5;i++){
            list.add("测试数据 "+i);
        }
        activityAdapter.addData(list);
    }

    /**
     * Stores the month's fixtures for matchInfo, marks them on the calendar, then shows the
     * fixture for the selected day, or for day_c when no day was selected.
     */
    private void handleData(List<LeagueCalendar> tag) {
        // Kept so that grid clicks can look up a day without a new request. The day is compared as
        // two digits, so a day_c of 7 is passed as "07" to match the kickAt day.
        list = tag;
        calV.setUpMatch(tag);
        // 比赛日期按两位数比较
        matchInfo(selectedDay != null ? selectedDay : (day_c < 10 ? "0" + day_c : day_c + ""));
    }


    /**
     * Shows a single fixture, or for null hides the panel and shows the no-match text. Unlike
     * matchInfo, it does no lookup by day.
     */
    private void handleData(LeagueCalendar tag) {

        if (tag != null) {
            match_parent.setVisibility(View.VISIBLE);
            setUpMatchView(tag);
        } else {
            match_parent.setVisibility(View.GONE);
            match_info.setText("亲，示例球队今天没有比赛");
        }
    }

    private void addGridView() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() { // 此处设置一个选项被点击的效果
            @Override
            public void onItemClick(AdapterView<?> v, View itemView, int position,
                                    long id) {
                // Only positions from startPositon - 7 to endPosition - 7 react. For example, with
                // startPositon 10 and endPosition 40, clicks at 3 through 33 update the header and
                // panel, and all other clicks are ignored.
                int startPositon = calV.getStartPositon();
                int endPosition = calV.getEndPosition();

                if (startPositon <= position + 7
                        && position <= endPosition - 7) {

                    initDate(calV.getShowYear(), calV.getShowMonth(), calV.getDateByClickItem(position));
                    calV.setItemBg(itemView);
                    // split takes a regex, so the dot is escaped. The part before the first dot is
                    // padded to two digits, so "5" becomes "05" and compares with the kickAt day.
                    String date = calV.getDateByClickItem(position).split("\\.")[0];
                    if (date.length() == 1) {
                        date = "0" + date;
                    }
                    matchInfo(date);


                }
            }
        });
    }

    private void matchInfo(String date) {
        // Set first, even when no fixture matches, so that handleData shows this day again when
        // the month's data arrives.
        selectedDay = date;
        List<String> strings = new ArrayList<>();
        if (list == null || list.size() == 0) {
            match_info.setText("亲，示例球队今天没有比赛");
            match_parent.setVisibility(View.GONE);
        } else {
            strings.clear();
            for (int i = 0; i < list.size(); i++) {
                // Characters 8 and 9 of kickAt hold the day in the yyyy-MM-dd HH:mm:ss form that
                // setUpMatchView parses, so every kickAt must be at least 10 characters long.
                String date1 = list.get(i).kickAt.substring(8, 10);
                strings.add(date1);
            }
            if (strings.contains(date)) {
                // indexOf returns the first match, so on a day with two fixtures only the earlier
                // one in list order is shown.
                int index = strings.indexOf(date);
                matchInfo = list.get(index);
                if (matchInfo != null) {
                    match_parent.setVisibility(View.VISIBLE);
                    setUpMatchView(matchInfo);
                }
            } else {
                match_info.setText("亲，示例球队今天没有比赛");
                match_parent.setVisibility(View.GONE);
            }
        }
    }


    private void setUpMatchView(LeagueCalendar tag) {

        // On a ParseException, leagueTime keeps whatever value it had, and the HH:mm time below is
        // formatted from that value. format accepts the long as milliseconds since the epoch.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = tag.kickAt;
        try {
            tag.leagueTime = sdf.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        this.matchInfo = tag;
        tvScheduleHomeName.setText(tag.homeClubName);
        tvScheduleGuestName.setText(tag.guestClubName);
        SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
        String time = sdf1.format(tag.leagueTime);
        match_info.setText(tag.typeName + " " + tag.roundName + "  " + time);

        // matchStatus decides which block shows. Values 1 and 2 show the score with the event list
        // or the image, and value 3 shows "VS" with the history list. Value 4 clears the
        // centre text and scores and hides every block.
        switch (tag.matchStatus) {
            case 1:
                state = ":";
                tvScheduleState.setText(state);
                homeScores.setText(tag.homeScore + "");
                guestScores.setText(tag.guestScore + "");
                matchAfter_rec.setVisibility(View.VISIBLE);
                match_img.setVisibility(View.GONE);
                match_history_parent.setVisibility(View.GONE);
                // An id of 0 skips the event request, so menuMatchAfter keeps what it already
                // holds.
                if (tag != null && tag.id != 0) {
                    getMatchGode(tag.id + "");
                }
                break;
            case 2:
                state = ":";
                tvScheduleState.setText(state);
                homeScores.setText(tag.homeScore + "");
                guestScores.setText(tag.guestScore + "");
                match_img.setVisibility(View.VISIBLE);
                match_history_parent.setVisibility(View.GONE);
                matchAfter_rec.setVisibility(View.GONE);
                if (tag != null && tag.id != 0) {
                    getMatchImg(tag.id);
                }
                break;
            case 3:
                state = "";
                tvScheduleState.setText("VS");
                // In this status, a score of 0 is shown blank rather than as "0".
                homeScores.setText(tag.homeScore == 0 ? "" : tag.homeScore + "");
                guestScores.setText(tag.guestScore == 0 ? "" : tag.guestScore + "");
                match_history_parent.setVisibility(View.VISIBLE);
                match_img.setVisibility(View.GONE);
                matchAfter_rec.setVisibility(View.GONE);
                if (tag != null && tag.id != 0) {
                    getHistoryInfo(tag.id + "");
                }
                break;
            case 4: //延期
                state = "延期";
                tvScheduleState.setText("");
                homeScores.setText("");
                guestScores.setText("");
                match_img.setVisibility(View.GONE);
                match_history_parent.setVisibility(View.GONE);
                matchAfter_rec.setVisibility(View.GONE);
        }

        // A status other than 1 to 4 matches no case above, so the score text and block visibility
        // stay as the previous fixture set them. A null logo likewise leaves the previous image in
        // place.
        if (tag.homeClubLogo != null) {
            PicassoManager.setImage(getActivity(), tag.homeClubLogo, R.drawable.default_news_bg, R.drawable.default_news_bg, ivScheduleHomeIcon);
        }

        if (tag.guestClubLogo != null) {
            PicassoManager.setImage(getActivity(), tag.guestClubLogo, R.drawable.default_news_bg, R.drawable.default_news_bg, ivScheduleGuestIcon);
        }
    }

    public void getMatchImg(int id) {
        // Loads the image at the fixture's lineUrl into match_img, showing match_bg2 while loading
        // and on failure. A null tag or a blank lineUrl leaves match_img unchanged, and request
        // errors are only logged.
        RestClient.getInstance().getDataService().getMatchLine(String.valueOf(id)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()).subscribe(new Action1<MatchLine>() {
            @Override
            public void call(MatchLine matchLine) {
                if (matchLine != null && matchLine.getTag() != null) {

                    if (matchLine.getTag().lineUrl.trim().length() != 0) {
                        Picasso.with(getActivity()).load(matchLine.getTag().lineUrl).placeholder(R.drawable.match_bg2).error(R.drawable.match_bg2).into(match_img);
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Logger.e(throwable.toString());
            }
        });
    }


    /**
     * Does the same date jump as the ChooseMatchDateDialog result in onActivityResult. It also
     * fills the day header and the match panel for the new month.
     */
    public void onEventMainThread(DateDialogEvent event) {
        // The message is read as year-month-day joined by '-'. An empty message does nothing, and
        // a non-numeric part makes parseInt throw.
        String date = event.getMsg();
        if (!CheckUtil.isEmpty(date)) {
            int year = Integer.parseInt(date.split("-")[0]);
            int month = Integer.parseInt(date.split("-")[1]);
            int day = Integer.parseInt(date.split("-")[2]);
            year_c=year;
            month_c=month;
            day_c=day;
            //跳转到所选日期，并刷新日历
            jumpMonth = 0;
            // With jumpMonth reset to 0, the new adapter shows the picked month itself rather than
            // an offset from it.
            calV = new MatchCalendarAdapterNew(activity, this.getResources(), jumpMonth,
                    jumpYear, year_c, month_c, day_c,null);
            gridView.setAdapter(calV);
            updateChangeButton();
            gvFlag++;
            addTextToTopTextView(topText);
            getData();
            // startPositon - 7 is the lowest position the grid click listener accepts. The panel
            // is first set for that cell's day from the list still held, because getData is
            // asynchronous and its response arrives later.
            int startPositon = calV.getStartPositon();
            String showYear = calV.getShowYear();
            String showMonth = calV.getShowMonth();
            initDate(showYear, showMonth, String.valueOf(day_c));
            String dateByClickItem = calV.getDateByClickItem(startPositon - 7);
            String date1 = dateByClickItem.split("\\.")[0];
            if (date1.length() == 1) {
                date1 = "0" + date1;
            }
            matchInfo(date1);
            // The month's fixtures, once loaded, are shown for day_c, the day the header shows.
            selectedDay = null;

        }
    }

    private void updateChangeButton() {
        // currentYear and currentMonth are unpadded strings, so month 1 must equal "1". The
        // previous arrow hides at month 1 of 1994 or in any earlier year, and INVISIBLE keeps the
        // arrow's space in the layout.
        btn_prev_month.setVisibility(calV.currentYear.equals("1994") && calV.currentMonth.equals("1") || Integer.valueOf(calV.currentYear) < 1994 ? View.INVISIBLE : View.VISIBLE);
        // The next arrow hides at month 12 of the current year or in any later year, with the
        // current year read from the device clock on each call.
        btn_next_month.setVisibility(calV.currentYear.equals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))) && calV.currentMonth.equals("12") || Integer.valueOf(calV.currentYear) > Calendar.getInstance().get(Calendar.YEAR) ? View.INVISIBLE : View.VISIBLE);

    }

    private String getTime() {
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd HH:mm", Locale.CHINA);
        String dataStr = formatter.format(date);
        return dataStr;
    }

    private SmartRefreshHeaderView flshHeader;

    public void getDataMatch() {


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_prev_month:
                // Reinstalls the grid click listener. The listener reads calV when clicked, so it
                // sees the adapter built below.
                addGridView();
                MatchCalendarAdapterNew prevCalV = calV;
                jumpMonth--;
                calV = new MatchCalendarAdapterNew(activity, this.getResources(),
                        jumpMonth, jumpYear, year_c, month_c, day_c, null);
                // Called before the range check, so the arrows follow the tentative month. The
                // rollback below calls it again for the restored adapter.
                updateChangeButton();
                // A step to a year before 1994 is undone, and the adapter shown before is
                // restored. The grid, title and data stay on the previous month.
                if (Integer.valueOf(calV.currentYear) < 1994) {
                    jumpMonth++;
                    calV = prevCalV;
                    updateChangeButton();
                    return;
                }
                gridView.setAdapter(calV);
                gvFlag++;
                addTextToTopTextView(topText);
                getData();
                // After a step, the header and panel show the month's first accepted grid cell, at
                // position startPositon - 7, rather than the base day.
                int startPositon = calV.getStartPositon();
                String showYear = calV.getShowYear();
                String showMonth = calV.getShowMonth();
                initDate(showYear, showMonth, calV.getDateByClickItem(startPositon - 7));
                String dateByClickItem = calV.getDateByClickItem(startPositon - 7);
                String date = dateByClickItem.split("\\.")[0];
                if (date.length() == 1) {
                    date = "0" + date;
                }
                matchInfo(date);
                break;
            case R.id.tv_month:
                // The picked date comes back through onActivityResult under
                // ChooseMatchDateDialog.INTENT_CODE.
                Intent intent = new Intent(activity, ChooseMatchDateDialog.class);
                startActivityForResult(intent, ChooseMatchDateDialog.INTENT_CODE);
                break;
            case R.id.btn_next_month:
                addGridView();
                MatchCalendarAdapterNew shownCalV = calV;
                jumpMonth++;
                calV = new MatchCalendarAdapterNew(activity, this.getResources(),
                        jumpMonth, jumpYear, year_c, month_c, day_c, null);
                updateChangeButton();
                // Stepping into a year after the current one is undone, and the adapter shown
                // before is restored. The rest of the refresh is skipped.
                if (Integer.valueOf(calV.currentYear) > Calendar.getInstance().get(Calendar.YEAR)) {
                    jumpMonth--;
                    calV = shownCalV;
                    updateChangeButton();
                    return;
                }
                // The same refresh sequence as the previous-month branch: a new grid adapter, the
                // title, the month request, then the header and panel for the first accepted cell.
                gridView.setAdapter(calV);
                addTextToTopTextView(topText);
                gvFlag++;
                getData();
                int startPositon1 = calV.getStartPositon();
                String showYear1 = calV.getShowYear();
                String showMonth1 = calV.getShowMonth();
                initDate(showYear1, showMonth1, calV.getDateByClickItem(startPositon1 - 7));
                String dateByClickItem1 = calV.getDateByClickItem(startPositon1 - 7);
                String date1 = dateByClickItem1.split("\\.")[0];
                if (date1.length() == 1) {
                    date1 = "0" + date1;
                }
                matchInfo(date1);
                break;
            default:
                break;
        }
    }


    /**
     * 设置顶部年月的显示
     */
    public void addTextToTopTextView(TextView view) {
        // Shows the adapter's year and month as year年month月 followed by a tab, and sets the title
        // colour on every call.
        view.setText(new StringBuffer().append(calV.getShowYear()).append("年")
                .append(calV.getShowMonth()).append("月").append("\t"));
        view.setTextColor(getResources().getColor(R.color.activity_calendar_week_new));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs before the result check, so the app's current activity is set even when the dialog
        // is cancelled.
        ClubApp.getInstance().setCurrentActivity(getActivity());
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case ChooseMatchDateDialog.INTENT_CODE:
                Bundle extras = data.getExtras();
                // The dialog returns its date as year-month-day in the intent_entity extra. An
                // empty value skips the jump.
                String s = extras.getString("intent_entity");
                if (!CheckUtil.isEmpty(s)) {
                    int year = Integer.parseInt(s.split("-")[0]);
                    int month = Integer.parseInt(s.split("-")[1]);
                    int day = Integer.parseInt(s.split("-")[2]);
                    year_c=year;
                    month_c=month;
                    day_c=day;
                    // Cleared so the month response shows the picked day_c. The day header is not
                    // updated on this path.
                    selectedDay = null;
                    //跳转到所选日期，并刷新日历
                    jumpMonth = 0;
                    calV = new MatchCalendarAdapterNew(activity, this.getResources(), jumpMonth,
                            jumpYear, year_c, month_c, day_c,null);
                    gridView.setAdapter(calV);

                    updateChangeButton();
                    gvFlag++;
                    addTextToTopTextView(topText);
                    getData();
                }
                break;


        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onLibraryCreateView, so the bus stops delivering DateDialogEvent
        // to this fragment.
        EventBus.getDefault().unregister(this);
    }

    public void getMatchGode(String id) {
        // Keeps only events whose eventType is 1, 9, 11 or 12 and passes them to
        // menuMatchAfter.addData. A null response or a null tag adds nothing, and errors are only
        // logged.
        RestClient.getInstance().getDataService().getLeagueEvent(id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()).subscribe(new Action1<EventMatch>() {
            @Override
            public void call(EventMatch data) {
                List<EventMatch.TagBean> tagBeanList = new ArrayList<>();
                if (data != null && data.getTag()!=null) {
                for (EventMatch.TagBean tagBean : data.getTag()){
                    if (tagBean.eventType==1||tagBean.eventType==12||tagBean.eventType==9||tagBean.eventType==11){
                        tagBeanList.add(tagBean);
                    }
                }
                menuMatchAfter.addData(tagBeanList);
                }
            }

        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Logger.e(throwable.toString());
            }
        });
    }

    public void getHistoryInfo(String id){
        RestClient.getInstance().getDataService().getLeagueCalendarHistory(id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()).subscribe(new Action1<LeagueCalendarHistory>() {
            @Override
            public void call(LeagueCalendarHistory data) {
                // A new adapter for each response replaces the previous fixture's history, so
                // lists from earlier fixtures do not pile up.
                matchAdapter = new LeftMenuMatchAdapter(getContext());
                match_history.setAdapter(matchAdapter);
                // A null or empty history array adds nothing, so the list stays empty.
                if (data != null && data.tag.array != null && data.tag.array.size() != 0) {
                    matchAdapter.addData(data.tag.array);
                }
            }

        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Logger.e(throwable.getMessage());
            }
        });
    }
}
