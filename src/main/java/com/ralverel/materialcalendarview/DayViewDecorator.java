package com.ralverel.materialcalendarview;

/**
 * Changes the look of chosen days.
 */
public interface DayViewDecorator {

    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
