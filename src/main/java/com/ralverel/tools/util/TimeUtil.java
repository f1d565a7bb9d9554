/*
 * Formats an epoch time for display, with a shorter pattern the closer it is to today.
 */
package com.ralverel.tools.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * A time relative to today: "14:30" today, "昨天 14:30", "明天 14:30", "05-10 14:30" in this year,
     * "2016-05-10 14:30" in another year.
     */
    public static String friendlyTime(long millis) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar today = Calendar.getInstance();
        // Clearing the hour through millisecond fields leaves midnight at the start of today in
        // local time, and the day windows are measured from it.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long dayStart = today.getTimeInMillis();
        long dayLength = 24L * 60 * 60 * 1000;
        String pattern;
        // Each window is half-open, e.g. with dayStart at midnight, 23:50 the evening before lies
        // in [dayStart - dayLength, dayStart) and shows as "昨天 23:50".
        if (millis >= dayStart && millis < dayStart + dayLength) {
            pattern = "HH:mm";
        } else if (millis >= dayStart - dayLength && millis < dayStart) {
            pattern = "昨天 HH:mm";
        } else if (millis >= dayStart + dayLength && millis < dayStart + 2 * dayLength) {
            pattern = "明天 HH:mm";
        } else if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "yyyy-MM-dd HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
