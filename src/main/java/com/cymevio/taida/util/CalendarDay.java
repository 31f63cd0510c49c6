package com.cymevio.taida.util;

import java.util.Calendar;

/**
 * A calendar date without time. The month is zero-based, as in {@link Calendar}.
 */
public class CalendarDay {

    private final int year;
    private final int month;
    private final int day;

    private CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public static CalendarDay today() {
        Calendar calendar = Calendar.getInstance();
        return from(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * @param month zero-based month
     */
    public static CalendarDay from(int year, int month, int day) {
        return new CalendarDay(year, month, day);
    }

    /**
     * True when this date comes strictly before other.
     */
    public boolean isBefore(CalendarDay other) {
        if (year != other.year) {
            return year < other.year;
        }
        if (month != other.month) {
            return month < other.month;
        }
        return day < other.day;
    }

    /**
     * Shown with the 1-based month, e.g. "2016-5-21".
     */
    @Override
    public String toString() {
        return year + "-" + (month + 1) + "-" + day;
    }
}
