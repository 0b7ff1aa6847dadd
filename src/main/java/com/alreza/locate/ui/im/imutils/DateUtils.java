package com.alreza.locate.ui.im.imutils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time helpers for the chat list: the header text above a message, and whether two messages are
 * close enough in time to share one header.
 */
public class DateUtils {
    /**
     * Two messages less than five minutes apart share the earlier one's header.
     */
    private static final long INTERVAL_IN_MILLISECONDS = 5 * 60 * 1000;

    /**
     * Today shows only the time; an earlier day this year adds month and day; an older year adds
     * the year too. For example "09:05", "03-14 09:05", "2019-03-14 09:05".
     */
    public static String formatTimestamp(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        String pattern;
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * True when the two times, in milliseconds, lie less than five minutes apart in either order.
     */
    public static boolean isCloseInTime(long time1, long time2) {
        return Math.abs(time1 - time2) < INTERVAL_IN_MILLISECONDS;
    }
}
