/*
 * Supplies month choices 1 to 12 as string ids tied to string resources, returned in numeric order
 * for pickers and resolved back to a resource by id.
 */
package com.garsavan.app.data.model;

import com.garsavan.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleMonth {

    private static final Map<String, Integer> MONTH_MAP = new HashMap<>();

    static {
        MONTH_MAP.put("1", R.string.month_1);
        MONTH_MAP.put("2", R.string.month_2);
        MONTH_MAP.put("3", R.string.month_3);
        MONTH_MAP.put("4", R.string.month_4);
        MONTH_MAP.put("5", R.string.month_5);
        MONTH_MAP.put("6", R.string.month_6);
        MONTH_MAP.put("7", R.string.month_7);
        MONTH_MAP.put("8", R.string.month_8);
        MONTH_MAP.put("9", R.string.month_9);
        MONTH_MAP.put("10", R.string.month_10);
        MONTH_MAP.put("11", R.string.month_11);
        MONTH_MAP.put("12", R.string.month_12);
    }

    public static List<String> getMonthIdList() {
        // Keys come from a HashMap in no set order, and string order would give "1", "10", "11",
        // "12", "2"; comparing parsed integers yields "1" through "12".
        List<String> monthIdList = new ArrayList<String>(MONTH_MAP.keySet());
        Collections.sort(monthIdList, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return Integer.parseInt(lhs) - Integer.parseInt(rhs);
            }
        });
        return monthIdList;
    }

    public static int getMonthResId(String id) {
        // Only ids "1" to "12" are mapped; any other id gets null from the map, and unboxing it
        // throws NullPointerException.
        return MONTH_MAP.get(id);
    }
}
