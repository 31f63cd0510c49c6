/*
 * Builds a 42-cell month grid (six rows of seven) for a grid view and marks football fixtures on
 * it. A constructor fixes the displayed year and month. getCalendar then asks SpecialCalendar for
 * the month length and the weekday of the first day, and getweek fills dayNumber with
 * "solar.lunar" labels, borrowing the last days of the previous month and the first days of the
 * next. getView reads those labels together with daysOfMonth, dayOfWeek and currentFlag to colour
 * each cell, and looks up the match list to show a score, status or kickoff time and the opposing
 * club's crest. The header getters expose the year, month, zodiac, leap month and cyclical name
 * that getweek stores.
 */
package com.cymevio.taida.ui.adapter.competition;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymevio.taida.R;
import com.cymevio.taida.config.ClubConfig;
import com.cymevio.taida.entity.home.LeagueCalendar;
import com.cymevio.taida.ui.util.LunarCalendar;
import com.cymevio.taida.ui.util.SpecialCalendar;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

public class MatchCalendarAdapterNew extends BaseAdapter {
    private boolean isLeapyear = false; //是否为闰年
    private int daysOfMonth = 0;      //某月的天数
    private int dayOfWeek = 0;          //具体某一天是星期几
    private int lastDaysOfMonth = 0;  //上一个月的总天数
    /**
     * Always 42 entries of the form "solar.lunar"; getCount, getView, getDateByClickItem and the
     * start and end offsets all index into it.
     */
    private String[] dayNumber = new String[42];  //一个gridview中的日期存入此数组中
    private SpecialCalendar sc = null;   //阳历
    private LunarCalendar lc = null;     //阴历
    private Resources res = null;
    private Drawable drawable = null;

    public String currentYear = "";           //当前年月日
    public String currentMonth = "";
    private String currentDay = "";

    /**
     * Month and day come out without leading zeros, so sys_month and sys_day can equal
     * String.valueOf(int) as compared in getweek.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");    //系统时间
    /**
     * Cell index of the system's today, set by getweek only when the shown month is the current
     * one; the starting value -1 matches no cell.
     */
    private int currentFlag = -1;    //用于标记当天
    private int[] schDateTagFlag = null;        //存储当月所有的日程日期

    private String showYear = "";      //用于在头部显示的年份
    private String showMonth = "";     //用于在头部显示的月份
    private String animalsYear = "";
    private String leapMonth = "";      //闰哪一个月
    private String cyclical = "";       //天干地支

    //系统当前时间
    private String sysDate = "";
    private String sys_year = "";
    private String sys_month = "";
    private String sys_day = "";
    /**
     * Collects the parent layout of each cell that getView binds; setItemBg resets the first entry
     * and then keeps only the newly selected view.
     */
    private List<View> viewList = new ArrayList<>();

    private Context context;
    private List<LeagueCalendar> list = null;
    private List<String> dates;

    /**
     * Holds the parent layout of the cell most recently bound by getView; setItemBg checks it to
     * know that getView has run.
     */
    private LinearLayout calendar_item_parent;//每一个item小块的父布局

    /**
     * Splits today's date into year, month and day strings, which getweek compares with each cell
     * and getView compares with each match date.
     */
    public MatchCalendarAdapterNew() {
        this.sysDate = sdf.format(new Date());  //当期日期
        this.sys_year = sysDate.split("-")[0];
        this.sys_month = sysDate.split("-")[1];
        this.sys_day = sysDate.split("-")[2];

    }

    public MatchCalendarAdapterNew(Context context, Resources rs, int jumpMonth, int jumpYear, int year_c, int month_c, int day_c, List<LeagueCalendar> list) {
        this();
        this.list = list;
        this.context = context;
        sc = new SpecialCalendar();
        lc = new LunarCalendar(false);
        this.res = rs;

        // Normalises month_c + jumpMonth into 1..12 with a year carry. A step of 14 from year Y
        // gives month 2 of Y+1, and 24 gives month 12 of Y+1 through the multiple-of-12 branch. A
        // step of 0 gives month 12 of Y-1, and -1 gives month 11 of Y-1.
        int stepMonth = month_c + jumpMonth;
        int weight = year_c;
        int monthCount = stepMonth;
        if (stepMonth > 0) {
            //往下一个月滑动
            if (stepMonth % 12 == 0) {
                monthCount = 12;
                weight = year_c + stepMonth / 12 - 1;
            } else {
                monthCount = stepMonth % 12;
                weight = year_c + stepMonth / 12;
            }
        } else {
            //往上一个月滑动
            monthCount = 12 + stepMonth % 12;
            weight = year_c - 1 + stepMonth / 12;
            if (monthCount % 12 == 0) {
            }
        }
        currentYear = String.valueOf(weight);
        currentMonth = String.valueOf(monthCount);
        currentDay = String.valueOf(day_c);  //得到当前日期是哪天
        // Runs after currentYear and currentMonth are set, because the grid is built from those
        // two values.
        getCalendar(Integer.parseInt(currentYear), Integer.parseInt(currentMonth));
    }

    /**
     * Shows exactly the given year and month with no offset arithmetic; list stays null, so no
     * fixtures appear until setUpMatch supplies them.
     */
    public MatchCalendarAdapterNew(Context context, Resources rs, int year, int month, int day) {
        this();
        this.context = context;
        sc = new SpecialCalendar();
        lc = new LunarCalendar(false);
        this.res = rs;

        currentYear = String.valueOf(year);  //得到跳转到的年份
        currentMonth = String.valueOf(month);  //得到跳转到的月份
        currentDay = String.valueOf(day);  //得到跳转到的天

        getCalendar(Integer.parseInt(currentYear), Integer.parseInt(currentMonth));

    }

    @Override
    public int getCount() {
        // Fixed at 42 whatever the month length, so every month takes six rows.
        return dayNumber.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflated without a parent. A recycled convertView keeps its earlier state, which is
            // why the branches below set each visibility explicitly.
            view = LayoutInflater.from(context).inflate(R.layout.calendar_match_item_new, null);
        }

        TextView tvText = (TextView) view.findViewById(R.id.tvtext);
        ImageView calendar_item_match_result = (ImageView) view.findViewById(R.id.calendar_item_match_result);
        ImageView calendar_item_match_image = (ImageView) view.findViewById(R.id.calendar_item_match_image);
        final LinearLayout calendar_item_sign_lLay = (LinearLayout) view.findViewById(R.id.calendar_item_sign_lLay);
        final RelativeLayout calendar_item_match_lLay = (RelativeLayout) view.findViewById(R.id.calendar_item_match_lLay);
        final LinearLayout calendar_item_match_lLay1 = (LinearLayout) view.findViewById(R.id.calendar_item_match_lLay1);
        final TextView calendar_tv_item_match = (TextView) view.findViewById(R.id.calendar_tv_item_match);
        final TextView calendar_item_lunar = (TextView) view.findViewById(R.id.calendar_item_lunar);
        calendar_item_parent = (LinearLayout) view.findViewById(R.id.calendar_parent);
        // Appends on every call, including rebinds of the same recycled view, so the list grows
        // until setItemBg clears it.
        viewList.add(calendar_item_parent);
        TextView calendar_match_item = (TextView) view.findViewById(R.id.calendar_match_item);
        final ImageView calendar_item_match_image1 = (ImageView) view.findViewById(R.id.calendar_item_match_image1);

        //用字符来区分
        int position1 = position;
        // Splitting on a literal dot separates the solar day, e.g. "28", from the lunar text.
        String value = dayNumber[position1];
        String dayStr = value.split("\\.")[0];
        String lunarDayStr = value.split("\\.")[1];
        SpannableString lunarspanStr = new SpannableString(lunarDayStr);
        SpannableString dayspanStr = new SpannableString(dayStr);
        tvText.setVisibility(View.VISIBLE);
        calendar_item_lunar.setVisibility(View.VISIBLE);
        tvText.setText(dayspanStr);
        calendar_item_lunar.setText(lunarspanStr);
        // Every cell starts on the black background; today's cell overrides it at the end.
        calendar_item_parent.setBackgroundDrawable(view.getResources().getDrawable(R.drawable.calendar_item_parent_black));

        // True only for cells of the displayed month: with dayOfWeek 3 and 31 days, that is
        // positions 3 to 33.
        if (position < daysOfMonth + dayOfWeek && position >= dayOfWeek) {
            tvText.setTextColor(context.getResources()
                    .getColor(R.color.activity_sign_rank_view_bg));
            calendar_item_lunar.setTextColor(context.getResources()
                    .getColor(R.color.activity_sign_rank_view_bg));


            if (list != null && list.size() != 0) {
                // Rebuilt for every current-month cell. Each match's kickoff is parsed into
                // leagueTime millis, and its two-character day (chars 8-9 of "yyyy-MM-dd
                // HH:mm:ss") is collected in list order. A parse failure is only logged and leaves
                // leagueTime as it was.
                dates = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String p = list.get(i).kickAt;
                    try {
                        Date a = sdf.parse(p);
                        list.get(i).leagueTime = a.getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    String dd = list.get(i).kickAt.substring(8, 10);
                    dates.add(dd);
                }
                // Pads single-digit days, e.g. "5" to "05", so they can equal the kickAt
                // substrings; matching is by day of month only, and indexOf picks the first match
                // on that day.
                if (dayspanStr.toString().length() == 1) {
                    dayspanStr = SpannableString.valueOf("0" + dayspanStr.toString());
                }
                // No match on this day, so the sign layout is shown and both match layouts are
                // hidden.
                if (!dates.contains(dayspanStr.toString())) {
                    calendar_item_sign_lLay.setVisibility(View.VISIBLE);
                    calendar_item_match_lLay.setVisibility(View.GONE);
                    calendar_item_match_lLay1.setVisibility(View.GONE);
                } else {
                    final int index = dates.indexOf(dayspanStr.toString());
                    calendar_item_sign_lLay.setVisibility(View.GONE);
                    calendar_item_match_lLay.setVisibility(View.GONE);
                    calendar_item_match_image.setVisibility(View.GONE);
                    calendar_item_match_lLay1.setVisibility(View.VISIBLE);
                    calendar_item_match_image1.setVisibility(View.VISIBLE);
                    calendar_tv_item_match.setVisibility(View.VISIBLE);
                    SimpleDateFormat sdf1 = new SimpleDateFormat("dd");
                    SimpleDateFormat sdf2 = new SimpleDateFormat("MM");
                    // Day and month of the kickoff in the device time zone, compared with today's;
                    // on today's date the score text is not set here.
                    int matchday = Integer.parseInt(sdf1.format(list.get(index).leagueTime));//比赛时间转换的日期
                    int matchmonth = Integer.parseInt(sdf2.format(list.get(index).leagueTime));//比赛时间转换的月份
                    int day2 = Integer.parseInt(sys_day);
                    int month2 = Integer.parseInt(sys_month);
                    if (matchday != day2 || matchmonth != month2) {
                        calendar_tv_item_match.setText(list.get(index).homeScore + "-" + list.get(index).guestScore);
                    }
                    // Observable.just with no scheduler delivers the item synchronously, so the
                    // status text set here overrides the score: status 2 shows 进行中 and status 3
                    // shows the kickoff time as HH:mm.
                    Observable.just(list.get(index)).subscribe(new Action1<LeagueCalendar>() {
                        @Override
                        public void call(LeagueCalendar match) {
                            if (match.matchStatus.intValue() == 2) {
                                calendar_tv_item_match.setText("进行中");
                            }

                            if (match.matchStatus.intValue() == 3) {
                                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                                calendar_tv_item_match.setText(sdf.format(list.get(index).leagueTime));
                            }

                    /*
                     * 主队不是本俱乐部时取主队队徽，否则取客队队徽
                     */
                            if (match.homeClubId != ClubConfig.HomeClubID) {
                                // A blank logo URL skips the load, leaving the image view as it
                                // was.
                                if (match.homeClubLogo.trim().length() != 0) {
                                    // Picasso loads the image asynchronously, scaled to 50 by 50,
                                    // and shows default_news_bg while loading and on error.
                                    Picasso.with(context).load(match.homeClubLogo).resize(50, 50).placeholder(R.drawable.default_news_bg)
                                            .error(R.drawable.default_news_bg).into(calendar_item_match_image1);
                                }
                            } else {
                                if (match.guestClubLogo.trim().length() != 0) {
                                    Picasso.with(context).load(match.guestClubLogo).resize(50, 50).placeholder(R.drawable.default_news_bg)
                                            .error(R.drawable.default_news_bg).into(calendar_item_match_image1);
                                }
                            }
                        }
                    });
                }
            }
            tvText.setVisibility(View.VISIBLE);
            calendar_item_lunar.setVisibility(View.VISIBLE);
        } else {
            // Cells from adjacent months give only the solar day the prompt colour; the lunar text
            // keeps its previous colour.
            tvText.setTextColor(context.getResources()
                    .getColor(R.color.activity_member_sign_prompt_text));
        }

        // 标记日程日期
        if (schDateTagFlag != null && schDateTagFlag.length > 0) {
            for (int i = 0; i < schDateTagFlag.length; i++) {
                if (schDateTagFlag[i] == position) {
                    tvText.setBackgroundResource(R.drawable.mark);
                }
            }
        }
        // 标记当前日期
        if (currentFlag == position) {
            // Today's highlight runs last, so it overrides both the month colouring and the
            // default background.
            calendar_item_parent.setBackgroundDrawable(view.getResources().getDrawable(R.drawable.calendar_item_parent));
            tvText.setTextColor(Color.parseColor("#EFD430"));
            calendar_item_lunar.setTextColor(Color.parseColor("#EFD430"));
        }

        return view;
    }

    /**
     * 根据年月获取当月的天数
     */
    public void getCalendar(int year, int month) {
        // Refreshes the month-layout fields that getweek and getView read; it must run whenever
        // the year or month changes and before getweek.
        isLeapyear = sc.isLeapYear(year);              //是否为闰年
        daysOfMonth = sc.getDaysOfMonth(isLeapyear, month);  //某月的总天数
        dayOfWeek = sc.getWeekdayOfMonth(year, month);      //某月第一天为星期几
        lastDaysOfMonth = sc.getDaysOfMonth(isLeapyear, month - 1); //上一个月的总天数
        getweek(year, month);

    }

    //将一个月中的每一天的值添加入数组dayNumber中
    private void getweek(int year, int month) {
        // j counts the days of the next month in the trailing cells.
        int j = 1;
        String lunarDay = "";
        for (int i = 0; i < dayNumber.length; i++) {
            if (i < dayOfWeek) { //前一个月
                // First previous-month day shown: with 30 days last month and dayOfWeek 3, temp is
                // 28, so cells 0 to 2 hold 28, 29 and 30.
                int temp = lastDaysOfMonth - dayOfWeek + 1;
                lunarDay = lc.getLunarDate(year, month - 1, temp + i, false);
                dayNumber[i] = (temp + i) + "." + lunarDay;
            } else if (i < daysOfMonth + dayOfWeek) {   //本月
                // Converts a cell index to a day: with dayOfWeek 3, cell 3 is day 1 and cell 33 is
                // day 31.
                String day = String.valueOf(i - dayOfWeek + 1);  //得到的日期
                lunarDay = lc.getLunarDate(year, month, i - dayOfWeek + 1, false);
                dayNumber[i] = i - dayOfWeek + 1 + "." + lunarDay;
                //对于当前月才去标记当前日期
                if (sys_year.equals(String.valueOf(year)) && sys_month.equals(String.valueOf(month)) && sys_day.equals(day)) {
                    // Set only when year, month and day all equal today's unpadded strings.
                    currentFlag = i;
                }
                // The header values are rewritten with the same values for every current-month
                // day; a leapMonth of 0 becomes an empty string.
                setShowYear(String.valueOf(year));
                setShowMonth(String.valueOf(month));
                setAnimalsYear(lc.animalsYear(year));
                setLeapMonth(lc.leapMonth == 0 ? "" : String.valueOf(lc.leapMonth));
                setCyclical(lc.cyclical(year));
            } else {   //下一个月
                // Trailing cells count up from 1: with dayOfWeek 3 and 31 days, cells 34 to 41
                // hold 1 to 8.
                lunarDay = lc.getLunarDate(year, month + 1, j, false);
                dayNumber[i] = j + "." + lunarDay;
                j++;
            }
        }

        // Joins all 42 labels with colons for a debug log under the tag DAYNUMBER.
        String abc = "";
        for (int i = 0; i < dayNumber.length; i++) {
            abc = abc + dayNumber[i] + ":";
        }
        Log.d("DAYNUMBER", abc);

    }

    /**
     * 设置比赛数据
     *
     * @param list 比赛数据
     */
    public void setUpMatch(List<LeagueCalendar> list) {
        this.list = list;
        // Redraws the grid; getView rebuilds its per-day lookup from this list.
        notifyDataSetChanged();
    }


    /**
     * 点击每一个item得到日期
     *
     * @param position
     */
    public String getDateByClickItem(int position) {
        // Returns only the solar day, so a cell from an adjacent month yields that month's day
        // number with no month attached.
        String dayStr = dayNumber[position];
        return dayStr.split("\\.")[0];
    }

    /**
     * 得到农历
     */
    public String getChineseDay(int year, int month) {
        // Relabels dayNumber for the given year and month while keeping dayOfWeek and daysOfMonth
        // from the last getCalendar, then returns the leap-month string set during that pass.
        getweek(year, month);
        return getLeapMonth();
    }

    /**
     * 更换
     */
    public void setItemBg(View view) {

        // calendar_item_parent is non-null only after getView has run, and getView also appends to
        // viewList, so get(0) has an entry. The first remembered view goes back to black, and the
        // given view is highlighted and becomes the only entry.
        if (view != null && calendar_item_parent != null) {
            viewList.get(0)
                    .setBackgroundDrawable(view.getResources().getDrawable(R.drawable.calendar_item_parent_black));
            view.setBackgroundDrawable(view.getResources().getDrawable(R.drawable.calendar_item_parent));
            viewList.clear();
            viewList.add(view);
        }
    }


    /**
     * 当月首个item的游标
     *
     * @return
     */
    public int getStartPositon() {
        // Position of day 1 shifted by seven cells; for example, dayOfWeek 3 gives 10.
        return dayOfWeek + 7;
    }

    /**
     * 当月末尾item的游标
     *
     * @return
     */
    public int getEndPosition() {
        // Position of the last day with the same seven-cell shift: dayOfWeek 3 and 31 days give
        // 40.
        return (dayOfWeek + daysOfMonth + 7) - 1;
    }

    public String getShowYear() {
        return showYear;
    }

    public void setShowYear(String showYear) {
        this.showYear = showYear;
    }

    public String getShowMonth() {
        return showMonth;
    }

    public void setShowMonth(String showMonth) {
        this.showMonth = showMonth;
    }

    public String getAnimalsYear() {
        return animalsYear;
    }

    public void setAnimalsYear(String animalsYear) {
        this.animalsYear = animalsYear;
    }

    public String getLeapMonth() {
        return leapMonth;
    }

    public void setLeapMonth(String leapMonth) {
        this.leapMonth = leapMonth;
    }

    public String getCyclical() {
        return cyclical;
    }

    public void setCyclical(String cyclical) {
        this.cyclical = cyclical;
    }


}
