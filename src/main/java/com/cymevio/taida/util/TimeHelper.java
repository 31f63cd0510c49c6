/*
 * Formats epoch milliseconds as date-time strings and turns past times into Chinese relative
 * labels, falling back to a plain day date for older or future times.
 */
package com.cymevio.taida.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 显示的时间格式
 */
public class TimeHelper {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String DAY_PATTERN = "yyyy-MM-dd";

    public static String getFormattedTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat(PATTERN);
        return sdf.format(new Date(time));
    }

    public static String getRelativeTime(String timeStr) {
        // The string must match PATTERN; on a parse failure the stack trace is printed and "" is
        // returned.
        SimpleDateFormat sdf = new SimpleDateFormat(PATTERN);
        try {
            Date date = sdf.parse(timeStr);
            return getRelativeTime(date.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getRelativeTime(Long publishTime) {
        // Both null and -1 mean that no time is available and give "".
        if (publishTime == null || publishTime == -1) {
            return "";
        }
        Date date = new Date(publishTime);
        long timeNow = System.currentTimeMillis();
        // Seconds elapsed; for example, a time 150 s ago gives delta 150, which falls in the
        // minute range as 150/60=2, so the label is 2分钟前.
        int delta = (int) ((timeNow - date.getTime()) / 1000);
        // A delta of 0 or less (the same second or a future time) skips every relative range and
        // falls through to the date.
        if (delta > 0 && delta < 60) {
            return "刚刚";
        }
        if (delta >= 60 && delta < 60 * 60) {
            return (delta / 60) + "分钟前";
        }
        if (delta >= 60 * 60 && delta < 24 * 60 * 60) {
            return (delta / (60 * 60)) + "小时前";
        }
        // A day or more ago is shown only as yyyy-MM-dd, with no time of day.
        SimpleDateFormat sdf = new SimpleDateFormat(DAY_PATTERN);

        return sdf.format(publishTime);
    }
}
