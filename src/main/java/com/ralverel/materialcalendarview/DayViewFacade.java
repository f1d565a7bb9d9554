package com.ralverel.materialcalendarview;

import java.util.ArrayList;
import java.util.List;

/**
 * What a decorator may change on a day: spans laid over the day's number.
 */
public class DayViewFacade {

    final List<Object> spans = new ArrayList<>();

    public void addSpan(Object span) {
        spans.add(span);
    }
}
