/*
 * Told when a day is tapped and selected; the calendar passes selected as true.
 */
package com.ralverel.materialcalendarview;

public interface OnDateSelectedListener {

    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
