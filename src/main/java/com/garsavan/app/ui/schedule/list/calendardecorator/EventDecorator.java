/*
 * Marks calendar days that have events with a coloured dot: the calendar calls shouldDecorate for
 * each day and applies decorate to those found in the given set.
 */
package com.garsavan.app.ui.schedule.list.calendardecorator;

import com.ralverel.materialcalendarview.CalendarDay;
import com.ralverel.materialcalendarview.DayViewDecorator;
import com.ralverel.materialcalendarview.DayViewFacade;
import com.ralverel.materialcalendarview.spans.DotSpan;

import java.util.Collection;
import java.util.HashSet;

public class EventDecorator implements DayViewDecorator {

    private int decoratorColor;
    private HashSet<CalendarDay> dates;

    public EventDecorator(int color, Collection<CalendarDay> dates) {
        this.decoratorColor = color;
        // Copying into a hash set makes each day lookup constant time and isolates this decorator
        // from later changes to the caller's collection.
        this.dates = new HashSet<>(dates);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return dates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new DotSpan(5.0F, decoratorColor));
    }
}
