package com.solleria.greenhouse.utils;

import java.util.Calendar;

/**
 * Calendar arithmetic in local time for the hour, day and month usage windows.
 */
public final class TimeUtils {

    /**
     * Last millisecond of the month before the one holding nowMs.
     */
    public static long getEndingPreviousMonthInMs(long nowMs) {
        // Day 15 at 10:00 becomes day 1 at 00:00:00.000. One millisecond less is the previous
        // month's last millisecond, however long that month is.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getStartingOfDayInMs(nowMs));
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis() - 1;
    }

    /**
     * Start of the hour holding ms.
     */
    public static long getHourInMsFromMsTimeStamp(long ms) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ms);
        clearBelowHour(calendar);
        return calendar.getTimeInMillis();
    }

    /**
     * Start of the hour that lies the given number of hours after the one holding ms.
     */
    public static long addHourToMsAndGetHourMs(long ms, int hours) {
        // Hour truncation comes first: 10:37 with hours = 2 gives 12:00, and a negative count goes
        // back.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getHourInMsFromMsTimeStamp(ms));
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        return calendar.getTimeInMillis();
    }

    public static long getStartingOfDayInMs(long ms) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ms);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        clearBelowHour(calendar);
        return calendar.getTimeInMillis();
    }

    /**
     * Last millisecond of the day holding ms.
     */
    public static long getEndingOfDayInMs(long ms) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getStartingOfDayInMs(ms));
        // Adding a calendar day and subtracting 1 ms covers 23- and 25-hour days, where adding 24
        // hours would miss.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis() - 1;
    }

    /**
     * Minutes since local midnight (0..1439), so it fits the two bytes the device command sends.
     */
    public static int getCurrentTimeInMinutes() {
        Calendar calendar = Calendar.getInstance();
        // 13:45 gives 13 * 60 + 45 = 825.
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    /**
     * Start of the given hour (0..23) of today.
     */
    public static long getTodaysHourInMs(int hour) {
        Calendar calendar = Calendar.getInstance();
        // The default calendar is lenient, so 24 rolls over to tomorrow's midnight.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        clearBelowHour(calendar);
        return calendar.getTimeInMillis();
    }

    /**
     * Start of the given day of the current month.
     */
    public static long getStartingHourOfDayInMs(int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // Lenient here too: day 31 in a 30-day month becomes the next month's 1st.
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return getStartingOfDayInMs(calendar.getTimeInMillis());
    }

    /**
     * Last millisecond of the given day of the current month.
     */
    public static long getEndingHourOfDayInMs(int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return getEndingOfDayInMs(calendar.getTimeInMillis());
    }

    public static int getHourFromMs(long ms) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ms);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static int getDateFromMs(long ms) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ms);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Whole minutes as "Xh Ym".
     */
    public static String getHrMinStringFromMinuteInt(int minutes) {
        // 125 gives "2h 5m", with no zero padding.
        return (minutes / 60) + "h " + (minutes % 60) + "m";
    }

    /**
     * Leaves the hour alone; callers set or keep it.
     */
    private static void clearBelowHour(Calendar calendar) {
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
