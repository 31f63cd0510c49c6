package com.cymevio.taida.ui.util;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 农历计算：由阳历日期得到农历年、月、日（1900-2100）
 */
public class LunarCalendar {

    private static final long ONE_DAY = 24L * 60 * 60 * 1000;

    /**
     * One entry per lunar year from 1900 to 2100. Bits 4 to 15 tell the length of months 1 to 12
     * (bit 0x8000 for month 1, set = 30 days, clear = 29), bits 0 to 3 the leap month (0 = none)
     * and bit 16 the length of the leap month.
     */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910
            0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940
            0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, // 1990
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000
            0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020
            0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050
            0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060
            0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090
            0x0d520                                                                                   // 2100
    };

    private static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DAY_TENS = {"初", "十", "廿", "三"};
    private static final String[] DAY_UNITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    private static final String[] GAN = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    private static final String[] ZHI = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    private static final String[] ANIMALS = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};

    /**
     * 1900-01-31 is the first day (正月初一) of lunar year 1900.
     */
    private static final long BASE_MILLIS = utcMillis(1900, 1, 31);

    /** 农历年、月、日 of the date last converted */
    private int year;
    private int month;
    private int day;
    /** whether that month is a leap month */
    private boolean leap;
    /** 闰哪个月 in that lunar year, 0 when it has none */
    public int leapMonth = 0;

    public LunarCalendar(boolean leap) {
        this.leap = leap;
    }

    /**
     * Days of the given month (1-12) of a lunar year.
     */
    private static int monthDays(int y, int m) {
        return (LUNAR_INFO[y - 1900] & (0x10000 >> m)) != 0 ? 30 : 29;
    }

    private static int leapMonthOf(int y) {
        return LUNAR_INFO[y - 1900] & 0xf;
    }

    private static int leapDays(int y) {
        if (leapMonthOf(y) == 0) {
            return 0;
        }
        return (LUNAR_INFO[y - 1900] & 0x10000) != 0 ? 30 : 29;
    }

    private static int yearDays(int y) {
        int sum = 0;
        for (int m = 1; m <= 12; m++) {
            sum += monthDays(y, m);
        }
        return sum + leapDays(y);
    }

    /**
     * Month is 1-based; out of range months and days roll over (month 0 is the December before).
     */
    private static long utcMillis(int y, int m, int d) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.clear();
        cal.set(y, m - 1, d);
        return cal.getTimeInMillis();
    }

    /**
     * Converts a solar date (1-based month) and keeps the result in year, month, day, leap and
     * leapMonth.
     */
    private void convert(int solarYear, int solarMonth, int solarDay) {
        int offset = (int) ((utcMillis(solarYear, solarMonth, solarDay) - BASE_MILLIS) / ONE_DAY);
        int y = 1900;
        while (offset >= yearDays(y)) {
            offset -= yearDays(y);
            y++;
        }
        int lm = leapMonthOf(y);
        int m = 1;
        boolean isLeap = false;
        while (true) {
            int length = isLeap ? leapDays(y) : monthDays(y, m);
            if (offset < length) {
                break;
            }
            offset -= length;
            // The leap month follows the ordinary month of the same number.
            if (!isLeap && m == lm) {
                isLeap = true;
            } else {
                isLeap = false;
                m++;
            }
        }
        year = y;
        month = m;
        day = offset + 1;
        leap = isLeap;
        leapMonth = lm;
    }

    private String monthName() {
        return (leap ? "闰" : "") + MONTH_NAMES[month - 1] + "月";
    }

    private String dayName() {
        if (day == 10) {
            return "初十";
        }
        if (day == 20) {
            return "二十";
        }
        if (day == 30) {
            return "三十";
        }
        return DAY_TENS[day / 10] + DAY_UNITS[(day - 1) % 10];
    }

    /**
     * 农历日, e.g. "初五" or "廿三". Without isday the first day of a lunar month gives the month
     * name instead (e.g. "正月", "闰四月"). The month is 1-based and may be 0 or 13 (the months
     * next to a year).
     */
    public String getLunarDate(int year_log, int month_log, int day_log, boolean isday) {
        convert(year_log, month_log, day_log);
        if (!isday && day == 1) {
            return monthName();
        }
        return dayName();
    }

    /**
     * 农历月, e.g. "腊月" or "闰四月"; the arguments are decimal strings with a 1-based month.
     */
    public String getLunarMonth(String year_log, String month_log, String day_log) {
        convert(Integer.parseInt(year_log), Integer.parseInt(month_log), Integer.parseInt(day_log));
        return monthName();
    }

    /**
     * 农历年 of the date last converted.
     */
    public int getYear() {
        return year;
    }

    /**
     * 生肖 of a year, e.g. "猴" for 2016.
     */
    public String animalsYear(int year) {
        return ANIMALS[((year - 4) % 12 + 12) % 12];
    }

    /**
     * 干支 of a year, e.g. "丙申" for 2016.
     */
    public String cyclical(int year) {
        int num = year - 4;
        return GAN[(num % 10 + 10) % 10] + ZHI[(num % 12 + 12) % 12];
    }
}
