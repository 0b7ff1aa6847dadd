package com.alreza.locate.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Times as the app shows them. Server times ("UT") are "yyyy-MM-dd HH:mm:ss" in GMT+8.
 * A new SimpleDateFormat is made on each call, because the class is not thread-safe.
 */
public class DateFormatUtil {

    public static String formatDateTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    /** Date and time of a moment, as "yyyy-MM-dd HH:mm". */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    /** A location time, as "MM-dd HH:mm". */
    public static String formatMillis(long millis) {
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(millis));
    }

    /** A server time as formatMillis shows it; an empty time (never located) gives "". */
    public static String formatTimeText(String ut) {
        if (TextUtils.isEmpty(ut)) {
            return "";
        }
        return formatMillis(parseTime(ut));
    }

    /** A server time in epoch millis; 0 when it cannot be read. */
    public static long parseTime(String ut) {
        if (TextUtils.isEmpty(ut)) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        try {
            return format.parse(ut).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Moves the calendar one day back and returns it. */
    public static Calendar previousDay(Calendar calendar) {
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return calendar;
    }
}
