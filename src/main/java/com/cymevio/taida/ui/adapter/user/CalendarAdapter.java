package com.cymevio.taida.ui.adapter.user;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymevio.taida.R;
import com.cymevio.taida.entity.home.LeagueCalendar;
import com.cymevio.taida.entity.user.MemberSignEntity;
import com.cymevio.taida.ui.util.LunarCalendar;
import com.cymevio.taida.ui.util.SpecialCalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Sign-in calendar: six weeks of one month, marking the days the user signed in and the match
 * days of that month.
 */
public class CalendarAdapter extends BaseAdapter {
    /**
     * Day of month without padding, e.g. "5": MemberSignActivity compares the match time formatted
     * with it against today's day number.
     */
    public static final String FORMATOR_D = "d";

    private boolean isLeapyear = false; //是否为闰年
    private int daysOfMonth = 0;      //某月的天数
    private int dayOfWeek = 0;          //具体某一天是星期几
    private int lastDaysOfMonth = 0;  //上一个月的总天数
    /**
     * Each entry is the day number, a '.', then its lunar text.
     */
    private String[] dayNumber = new String[42];  //一个gridview中的日期存入此数组中
    private SpecialCalendar sc = null;   //阳历
    private LunarCalendar lc = null;     //阴历
    private Resources res = null;
    private Context context;

    private int currentYear;
    private int currentMonth;
    /**
     * Grid index of today; stays -1 unless the built month is the system month.
     */
    private int currentFlag = -1;    //用于标记当天
    private String showYear = "";      //用于在头部显示的年份
    private String showMonth = "";     //用于在头部显示的月份

    private Set<Integer> signDays = new HashSet<>();   //已签到的日期
    private Set<Integer> matchDays = new HashSet<>();  //有比赛的日期
    private boolean isResinged = false;  //今天是否已签到

    /**
     * jumpMonth is an offset in months from month_c and year_c, normalised to a month of 1..12
     * and its year.
     */
    public CalendarAdapter(Context context, Resources rs, int jumpMonth, int jumpYear, int year_c, int month_c, int day_c) {
        this.context = context;
        this.res = rs;
        sc = new SpecialCalendar();
        lc = new LunarCalendar(false);

        int stepMonth = month_c + jumpMonth;
        if (stepMonth > 0) {
            //往下一个月滑动
            if (stepMonth % 12 == 0) {
                currentMonth = 12;
                currentYear = year_c + stepMonth / 12 - 1;
            } else {
                currentMonth = stepMonth % 12;
                currentYear = year_c + stepMonth / 12;
            }
        } else {
            //往上一个月滑动
            currentMonth = 12 + stepMonth % 12;
            currentYear = year_c - 1 + stepMonth / 12;
        }
        getCalendar(currentYear, currentMonth);
    }

    @Override
    public int getCount() {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.calendar_match_item_new, null);
        }
        TextView tvText = (TextView) view.findViewById(R.id.tvtext);
        TextView calendar_item_lunar = (TextView) view.findViewById(R.id.calendar_item_lunar);
        TextView calendar_tv_item_match = (TextView) view.findViewById(R.id.calendar_tv_item_match);
        LinearLayout calendar_item_parent = (LinearLayout) view.findViewById(R.id.calendar_parent);

        String[] value = dayNumber[position].split("\\.");
        tvText.setText(value[0]);
        calendar_item_lunar.setText(value.length > 1 ? value[1] : "");
        calendar_item_parent.setBackgroundResource(R.drawable.calendar_item_parent_black);
        tvText.setBackgroundResource(0);
        calendar_tv_item_match.setVisibility(View.GONE);

        // Only cells of the shown month carry sign-in and match marks; the others are greyed.
        if (position < daysOfMonth + dayOfWeek && position >= dayOfWeek) {
            int day = position - dayOfWeek + 1;
            tvText.setTextColor(res.getColor(R.color.activity_sign_rank_view_bg));
            calendar_item_lunar.setTextColor(res.getColor(R.color.activity_sign_rank_view_bg));
            if (signDays.contains(day) || (isResinged && position == currentFlag)) {
                tvText.setBackgroundResource(R.drawable.mark);
            }
            if (matchDays.contains(day)) {
                calendar_tv_item_match.setVisibility(View.VISIBLE);
                calendar_tv_item_match.setText("比赛日");
            }
        } else {
            tvText.setTextColor(res.getColor(R.color.activity_member_sign_prompt_text));
            calendar_item_lunar.setTextColor(res.getColor(R.color.activity_member_sign_prompt_text));
        }

        // 标记当前日期
        if (currentFlag == position) {
            calendar_item_parent.setBackgroundResource(R.drawable.calendar_item_parent);
            tvText.setTextColor(Color.parseColor("#EFD430"));
            calendar_item_lunar.setTextColor(Color.parseColor("#EFD430"));
        }
        return view;
    }

    /**
     * 根据年月获取当月的天数
     */
    private void getCalendar(int year, int month) {
        isLeapyear = sc.isLeapYear(year);              //是否为闰年
        daysOfMonth = sc.getDaysOfMonth(isLeapyear, month);  //某月的总天数
        dayOfWeek = sc.getWeekdayOfMonth(year, month);      //某月第一天为星期几
        lastDaysOfMonth = sc.getDaysOfMonth(isLeapyear, month - 1); //上一个月的总天数
        showYear = String.valueOf(year);
        showMonth = String.valueOf(month);

        String sysDate = new SimpleDateFormat("yyyy-M-d").format(new Date());
        String[] sys = sysDate.split("-");
        int j = 1;
        for (int i = 0; i < dayNumber.length; i++) {
            if (i < dayOfWeek) { //前一个月
                int day = lastDaysOfMonth - dayOfWeek + 1 + i;
                dayNumber[i] = day + "." + lc.getLunarDate(year, month - 1, day, false);
            } else if (i < daysOfMonth + dayOfWeek) {   //本月
                int day = i - dayOfWeek + 1;
                dayNumber[i] = day + "." + lc.getLunarDate(year, month, day, false);
                if (sys[0].equals(showYear) && sys[1].equals(showMonth) && sys[2].equals(String.valueOf(day))) {
                    currentFlag = i;
                }
            } else {   //下一个月
                dayNumber[i] = j + "." + lc.getLunarDate(year, month + 1, j, false);
                j++;
            }
        }
    }

    /**
     * 设置比赛数据: marks the days of the shown month that have a match, read from kickAt
     * ("yyyy-MM-dd HH:mm:ss").
     */
    public void MatchList(List<LeagueCalendar> list) {
        matchDays.clear();
        if (list != null) {
            String prefix = String.format("%04d-%02d-", currentYear, currentMonth);
            for (LeagueCalendar match : list) {
                if (match != null && match.kickAt != null && match.kickAt.startsWith(prefix) && match.kickAt.length() >= 10) {
                    matchDays.add(Integer.parseInt(match.kickAt.substring(8, 10)));
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 设置签到数据: marks the days of the shown month whose sign-in time (epoch millis) falls in it.
     */
    public void TimeList(List<MemberSignEntity.Tag> list) {
        signDays.clear();
        if (list != null) {
            Calendar calendar = Calendar.getInstance();
            for (MemberSignEntity.Tag tag : list) {
                calendar.setTimeInMillis(tag.time);
                if (calendar.get(Calendar.YEAR) == currentYear && calendar.get(Calendar.MONTH) + 1 == currentMonth) {
                    signDays.add(calendar.get(Calendar.DAY_OF_MONTH));
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Marks today as signed (or not); the caller redraws.
     */
    public void isResinged(boolean isResinged) {
        this.isResinged = isResinged;
    }

    public String getShowYear() {
        return showYear;
    }

    public String getShowMonth() {
        return showMonth;
    }
}
