/*
 * Value type for a calendar day, compared by its year, month and day fields. It converts to and
 * from java.util Calendar and Date in the default time zone. It shifts the month between
 * Calendar's 0-based numbering and this class's 1-based numbering. from stores its arguments
 * without a range check.
 */
package com.ralverel.materialcalendarview;

import java.util.Calendar;
import java.util.Date;

/**
 * A day of the calendar: year, month 1 to 12, day of the month.
 */
public final class CalendarDay {

    private final int year;
    private final int month;
    private final int day;

    private CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public static CalendarDay from(int year, int month, int day) {
        return new CalendarDay(year, month, day);
    }

    public static CalendarDay from(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return from(calendar);
    }

    static CalendarDay from(Calendar calendar) {
        // Calendar.MONTH counts from 0, so March's 2 becomes 3 here.
        return new CalendarDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The start (00:00, local time) of this day.
     */
    public Date getDate() {
        return toCalendar().getTime();
    }

    Calendar toCalendar() {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field, so the result falls at midnight rather than at the current
        // time of day.
        calendar.clear();
        // Calendar is lenient by default, so out-of-range values roll over; for example, day 32 of
        // month 1 becomes 1 February.
        calendar.set(year, month - 1, day);
        return calendar;
    }

    int getYear() {
        return year;
    }

    int getMonth() {
        return month;
    }

    int getDay() {
        return day;
    }

    /**
     * Months from January of year 0, so months can be counted and compared.
     */
    int monthIndex() {
        // Example: March 2024 gives 2024*12 + 2 = 24290. Neighbouring months differ by 1, even
        // across a year boundary.
        return year * 12 + month - 1;
    }

    boolean isBefore(CalendarDay other) {
        // Compares the year, then the month, then the day; equal days are not before each other.
        return year != other.year ? year < other.year : month != other.month ? month < other.month : day < other.day;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CalendarDay)) {
            return false;
        }
        CalendarDay other = (CalendarDay) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        // Month and day each stay below 100, so each valid date gets its own hash; for example,
        // 2024-3-5 gives 20240305.
        return (year * 100 + month) * 100 + day;
    }

    @Override
    public String toString() {
        return "CalendarDay{" + year + "-" + month + "-" + day + "}";
    }
}
