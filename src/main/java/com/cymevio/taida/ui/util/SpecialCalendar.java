package com.cymevio.taida.ui.util;

import java.util.Calendar;

/**
 * 阳历计算：闰年、某月天数、某月第一天是星期几
 */
public class SpecialCalendar {

    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * 判断是否为闰年
     */
    public boolean isLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    /**
     * 得到某月有多少天数. Months outside 2, 4, 6, 9 and 11 have 31 days, so month 0 (the December
     * before) and month 13 (the January after) also give 31.
     */
    public int getDaysOfMonth(boolean isLeapyear, int month) {
        switch (month) {
            case 2:
                return isLeapyear ? 29 : 28;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            default:
                return 31;
        }
    }

    /**
     * 指定某年中的某月的第一天是星期几, 0 for Sunday up to 6 for Saturday (the grid starts on
     * Sunday).
     */
    public int getWeekdayOfMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, 1);
        return cal.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * 某天是星期几, e.g. "星期一"; the arguments are decimal strings with a 1-based month.
     */
    public String getDayofWeek(String year, String month, String day) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
        return WEEK_DAYS[cal.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
