/*
 * Formats and parses dates with SimpleDateFormat, and reads single calendar fields out of a Date.
 * Every method resolves into one of three helpers: formatDate(Date, String), parseDate(String,
 * String) or the private field(Date, int). Each of these builds a new formatter or Calendar per
 * call in the default locale and time zone. The public month and weekday getters shift Calendar's
 * numbering into 1 to 12 and Monday-first 1 to 7. The current-value getters build a new Date on
 * each call.
 */
package com.ralverel.tools.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and calendar fields. Months are 1 to 12; the day of the week is 1 (Monday) to
 * 7 (Sunday).
 */
public class DateUtils {

    /** A day, e.g. a birthday: "2017-05-10". */
    public static final String FORMAT_DATE = "yyyy-MM-dd";
    /** A moment: "2017-05-10 14:30". */
    public static final String FORMAT_TIME = "yyyy-MM-dd HH:mm";

    /**
     * millis is counted from the epoch, as System.currentTimeMillis() returns it.
     */
    public static String formatDate(long millis) {
        return formatDate(new Date(millis), FORMAT_DATE);
    }

    public static String formatDate(long millis, String pattern) {
        return formatDate(new Date(millis), pattern);
    }

    public static String formatDate(Date date) {
        return formatDate(date, FORMAT_DATE);
    }

    public static String formatDate(Date date, String pattern) {
        // A new SimpleDateFormat on each call means no formatter is shared between threads, since
        // SimpleDateFormat keeps mutable state.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatTime(long millis) {
        return formatDate(new Date(millis), FORMAT_TIME);
    }

    /**
     * Reads text written by formatDate(Date); null when it does not match.
     */
    public static Date parseDate(String text) {
        return parseDate(text, FORMAT_DATE);
    }

    public static Date parseDate(String text, String pattern) {
        try {
            // DateFormat.parse(String) reads from the start of the text and does not require all
            // of it to be used.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * These four methods are identical; each returns the epoch time in milliseconds.
     */
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long getNowMillis() {
        return System.currentTimeMillis();
    }

    /**
     * The current year, the first year a date picker offers.
     */
    public static int getStartDate() {
        return getCurrentYear();
    }

    public static int getCurrentYear() {
        // Each getCurrent* call takes its own new Date(), so reading year and month in two calls
        // just around midnight at a month's end can mix two different days.
        return getYear(new Date());
    }

    public static int getCurrentMonth() {
        return getMonth(new Date());
    }

    public static int getCurrentDay() {
        return getDay(new Date());
    }

    public static int getCurrentHour() {
        return getHour(new Date());
    }

    public static int getCurrentMinute() {
        return getMinute(new Date());
    }

    public static int getYear(Date date) {
        return field(date, Calendar.YEAR);
    }

    public static int getMonth(Date date) {
        // Calendar.MONTH counts from 0, so May comes back as 4 and becomes 5.
        return field(date, Calendar.MONTH) + 1;
    }

    public static int getMonthOfYear(Date date) {
        return getMonth(date);
    }

    public static int getDay(Date date) {
        return field(date, Calendar.DAY_OF_MONTH);
    }

    public static int getDayOfMonth(Date date) {
        return getDay(date);
    }

    /**
     * 1 for Monday up to 7 for Sunday.
     */
    public static int getDayOfWeek(Date date) {
        int day = field(date, Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday 1 through Saturday 7, so Sunday maps to 7 and the rest shift
        // down by one, e.g. Monday 2 gives 1 and Saturday 7 gives 6.
        return day == Calendar.SUNDAY ? 7 : day - 1;
    }

    public static int getHour(Date date) {
        // HOUR_OF_DAY is the 24-hour clock, 0 to 23.
        return field(date, Calendar.HOUR_OF_DAY);
    }

    public static int getHourOfDay(Date date) {
        return getHour(date);
    }

    public static int getMinute(Date date) {
        return field(date, Calendar.MINUTE);
    }

    private static int field(Date date, int field) {
        // Calendar.getInstance() uses the default time zone, so the fields are local time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }
}
