package com.galvino.library.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting.
 */
public class DateUtils {

    /**
     * e.g. 2016-03-08
     */
    public static final String FORMATOR_YMD_1 = "yyyy-MM-dd";

    /**
     * Formats a time in milliseconds with the given pattern, in the device time zone.
     */
    public static String getDateStr(long millis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(new Date(millis));
    }
}
