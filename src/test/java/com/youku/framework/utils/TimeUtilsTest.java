/*
 * Checks the TimeUtils labels against the system clock. formatCreateTime shows "刚刚" for 30 seconds
 * ago and for a future time, whole minutes or hours ago for recent times, and a yyyy-MM-dd date
 * for old ones. getPublishtime gives the day digits followed by the month digits, and
 * getPublishPreTime(n) matches the label of n days back. isToday and containsToday compare with
 * the current day.
 */
package com.youku.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;

import org.junit.Test;

public class TimeUtilsTest {

    private static final long MINUTE = 60 * 1000L;

    @Test
    public void createTimeIsShownRelativeThenAsADate() {
        long now = System.currentTimeMillis();
        assertEquals("刚刚", TimeUtils.formatCreateTime(now - 30 * 1000L));
        assertEquals("刚刚", TimeUtils.formatCreateTime(now + 10 * MINUTE));
        // Five minutes and one second gives "5分钟前", so minutes are counted whole; the extra second
        // keeps the value off the exact boundary.
        assertEquals("5分钟前", TimeUtils.formatCreateTime(now - 5 * MINUTE - 1000));
        assertEquals("3小时前", TimeUtils.formatCreateTime(now - 3 * 60 * MINUTE - 1000));
        // A time in 2015 is old enough to be shown as a plain date.
        long old = new GregorianCalendar(2015, Calendar.MARCH, 7, 10, 0).getTimeInMillis();
        assertEquals("2015-03-07", TimeUtils.formatCreateTime(old));
        assertEquals("2015-03-07 10:00", TimeUtils.getDateStrWithPattern(old, "yyyy-MM-dd HH:mm"));
    }

    @Test
    public void publishDayLabelsAndToday() {
        // A time one minute before midnight still labels its own day.
        long day = new GregorianCalendar(2015, Calendar.DECEMBER, 5, 23, 59).getTimeInMillis();
        // two-digit day first, then the month: "05" and "12月" on screen
        assertEquals("0512", TimeUtils.getPublishtime(day));
        assertEquals(TimeUtils.getPublishtime(System.currentTimeMillis()), TimeUtils.getPublishPreTime(0));
        Calendar yesterday = Calendar.getInstance();
        // Stepping back one calendar day keeps the time of day but moves the date.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(TimeUtils.getPublishtime(yesterday.getTimeInMillis()), TimeUtils.getPublishPreTime(1));

        assertTrue(TimeUtils.isToday(System.currentTimeMillis()));
        assertFalse(TimeUtils.isToday(yesterday.getTimeInMillis()));
        assertFalse(TimeUtils.containsToday(Collections.singletonList(yesterday)));
        assertTrue(TimeUtils.containsToday(Arrays.asList(yesterday, Calendar.getInstance())));
        // A null list gives false.
        assertFalse(TimeUtils.containsToday(null));
    }
}
