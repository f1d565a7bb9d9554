/*
 * Lists repeat choices as string ids mapped to string resources for schedule pickers.
 * getPeriodIdList returns them in TreeMap order, which is alphabetical: day, month, never, week,
 * year.
 */
package com.garsavan.app.data.model;

import com.garsavan.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ScheduleRepeatPeriod {

    public final static String NEVER = "never";
    public final static String DAY = "day";
    public final static String WEEK = "week";
    public final static String MONTH = "month";
    public final static String YEAR = "year";
    /**
     * CUSTOM has no map entry, so it is left out of getPeriodIdList and has no resource here.
     */
    public final static String CUSTOM = "custom";

    private static final Map<String, Integer> PERIOD_MAP = new TreeMap<>();

    static {
        PERIOD_MAP.put(NEVER, R.string.never);
        PERIOD_MAP.put(DAY, R.string.every_day);
        PERIOD_MAP.put(WEEK, R.string.every_week);
        PERIOD_MAP.put(MONTH, R.string.every_month);
        PERIOD_MAP.put(YEAR, R.string.every_year);
    }

    public static List<String> getPeriodIdList() {
        return new ArrayList<String>(PERIOD_MAP.keySet());
    }

    public static int getPeriodResId(String id) {
        return PERIOD_MAP.get(id);
    }

}
