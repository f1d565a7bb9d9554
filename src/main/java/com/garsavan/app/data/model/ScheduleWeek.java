/*
 * Maps weekday ids "1" to "7" to their string resources, listing them in order for schedule
 * pickers.
 */
package com.garsavan.app.data.model;

import com.garsavan.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleWeek {

    private static final Map<String, Integer> WEEK_MAP = new HashMap<>();

    static {
        WEEK_MAP.put("1", R.string.week_1);
        WEEK_MAP.put("2", R.string.week_2);
        WEEK_MAP.put("3", R.string.week_3);
        WEEK_MAP.put("4", R.string.week_4);
        WEEK_MAP.put("5", R.string.week_5);
        WEEK_MAP.put("6", R.string.week_6);
        WEEK_MAP.put("7", R.string.week_7);
    }

    public static List<String> getWeekIdList() {
        List<String> weekIdList = new ArrayList<String>(WEEK_MAP.keySet());
        // Natural string order is enough because every id is a single digit, giving "1" through
        // "7"; two-digit ids would need the numeric comparison used for days and months.
        Collections.sort(weekIdList);
        return weekIdList;
    }

    public static int getWeekResId(String id) {
        // Only ids "1" to "7" are mapped; any other id unboxes null and throws
        // NullPointerException.
        return WEEK_MAP.get(id);
    }
}
