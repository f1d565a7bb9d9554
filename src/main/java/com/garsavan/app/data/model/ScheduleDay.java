/*
 * Supplies the day-of-month choices 1 to 31 for schedule settings. A static map ties each day id
 * string to its string resource; getDayIdList returns the ids in numeric order, and getDayResId
 * turns a chosen id back into its resource.
 */
package com.garsavan.app.data.model;

import com.garsavan.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleDay {

    private static final Map<String, Integer> DAY_MAP = new HashMap<>();

    static {
        DAY_MAP.put("1", R.string.day_1);
        DAY_MAP.put("2", R.string.day_2);
        DAY_MAP.put("3", R.string.day_3);
        DAY_MAP.put("4", R.string.day_4);
        DAY_MAP.put("5", R.string.day_5);
        DAY_MAP.put("6", R.string.day_6);
        DAY_MAP.put("7", R.string.day_7);
        DAY_MAP.put("8", R.string.day_8);
        DAY_MAP.put("9", R.string.day_9);
        DAY_MAP.put("10", R.string.day_10);
        DAY_MAP.put("11", R.string.day_11);
        DAY_MAP.put("12", R.string.day_12);
        DAY_MAP.put("13", R.string.day_13);
        DAY_MAP.put("14", R.string.day_14);
        DAY_MAP.put("15", R.string.day_15);
        DAY_MAP.put("16", R.string.day_16);
        DAY_MAP.put("17", R.string.day_17);
        DAY_MAP.put("18", R.string.day_18);
        DAY_MAP.put("19", R.string.day_19);
        DAY_MAP.put("20", R.string.day_20);
        DAY_MAP.put("21", R.string.day_21);
        DAY_MAP.put("22", R.string.day_22);
        DAY_MAP.put("23", R.string.day_23);
        DAY_MAP.put("24", R.string.day_24);
        DAY_MAP.put("25", R.string.day_25);
        DAY_MAP.put("26", R.string.day_26);
        DAY_MAP.put("27", R.string.day_27);
        DAY_MAP.put("28", R.string.day_28);
        DAY_MAP.put("29", R.string.day_29);
        DAY_MAP.put("30", R.string.day_30);
        DAY_MAP.put("31", R.string.day_31);
    }

    public static List<String> getDayIdList() {
        // HashMap gives keys in no set order, and plain string sorting would put "10" before "2",
        // so ids are compared as integers, giving "1", "2", …, "31"; a new list is built on each
        // call.
        List<String> dayIdList = new ArrayList<String>(DAY_MAP.keySet());
        Collections.sort(dayIdList, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                // Subtraction cannot overflow because every key parses to a number from 1 to 31.
                return Integer.parseInt(lhs) - Integer.parseInt(rhs);
            }
        });
        return dayIdList;
    }

    public static int getDayResId(String id) {
        // Ids must come from getDayIdList; an unknown id such as "32" makes get return null, and
        // unboxing that to int throws NullPointerException.
        return DAY_MAP.get(id);
    }

}
