package com.youku.framework.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Times in milliseconds unless a name says otherwise; dates in the device's time zone.
 */
public class TimeUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /** Now in seconds, the unit of the server's create_time fields. */
    public static int getCurrentTime() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    public static String getCurrentTimeInString() {
        return getDateStrWithPattern(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
    }

    public static String getDateStrWithPattern(long milliseconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(milliseconds));
    }

    /**
     * A post's age as shown in the lists: "刚刚" under a minute (or in the future), "n分钟前" under
     * an hour, "n小时前" under a day, then "MM-dd" within this year and "yyyy-MM-dd" before it.
     */
    public static String formatCreateTime(long milliseconds) {
        long passed = System.currentTimeMillis() - milliseconds;
        if (passed < MINUTE) {
            return "刚刚";
        } else if (passed < HOUR) {
            return passed / MINUTE + "分钟前";
        } else if (passed < DAY) {
            return passed / HOUR + "小时前";
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(milliseconds);
        if (then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            return getDateStrWithPattern(milliseconds, "MM-dd");
        }
        return getDateStrWithPattern(milliseconds, "yyyy-MM-dd");
    }

    /**
     * The day label of a published item: two-digit day, then the month without a leading zero,
     * e.g. "0512" for 5 December ("05" and "12月" on screen).
     */
    public static String getPublishtime(long milliseconds) {
        return getDateStrWithPattern(milliseconds, "ddM");
    }

    /** getPublishtime of the day daysBefore days before today (0 is today). */
    public static String getPublishPreTime(int daysBefore) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -daysBefore);
        return getPublishtime(cal.getTimeInMillis());
    }

    public static boolean isToday(long milliseconds) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(milliseconds);
        return isToday(cal);
    }

    /** True when one of the days is today; false for null. */
    public static boolean containsToday(List<Calendar> days) {
        if (days != null) {
            for (Calendar day : days) {
                if (day != null && isToday(day)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isToday(Calendar cal) {
        Calendar now = Calendar.getInstance();
        return cal.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && cal.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }
}
