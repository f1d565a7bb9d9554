/*
 * Defines reminder lead times in minutes before an event, with NEVER (-1) and SCHEDULE_OCCURS (0)
 * as special values, and maps each to a string resource. The TreeMap keeps keys in ascending
 * numeric order, so getPeriodIdList lists options from never through one week without sorting.
 */
package com.garsavan.app.data.model;

import com.garsavan.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ScheduleRemindPeriod {

    public final static long NEVER = -1L;
    public final static long SCHEDULE_OCCURS = 0L;
    public final static long BEFORE_5_MINUTE = 5L;
    public final static long BEFORE_15_MINUTE = 15L;
    public final static long BEFORE_30_MINUTE = 30L;
    public final static long BEFORE_1_HOUR = 60L;
    /**
     * Values count minutes: 60 * 2 = 120 for two hours, 60 * 48 = 2880 for two days and 60 * 24 *
     * 7 = 10080 for a week, with the L suffix keeping the arithmetic long.
     */
    public final static long BEFORE_2_HOUR = 60L * 2;
    public final static long BEFORE_1_DAY = 60L * 24;
    public final static long BEFORE_2_DAY = 60L * 48;
    public final static long BEFORE_1_WEEK = 60L * 24 * 7;

    private static final Map<Long, Integer> PERIOD_MAP = new TreeMap<>();

    static {
        PERIOD_MAP.put(NEVER, R.string.never);
        PERIOD_MAP.put(SCHEDULE_OCCURS, R.string.schedule_occurs);
        PERIOD_MAP.put(BEFORE_5_MINUTE, R.string.before_5_minute);
        PERIOD_MAP.put(BEFORE_15_MINUTE, R.string.before_15_minute);
        PERIOD_MAP.put(BEFORE_30_MINUTE, R.string.before_30_minute);
        PERIOD_MAP.put(BEFORE_1_HOUR, R.string.before_1_hour);
        PERIOD_MAP.put(BEFORE_2_HOUR, R.string.before_2_hour);
        PERIOD_MAP.put(BEFORE_1_DAY, R.string.before_1_day);
        PERIOD_MAP.put(BEFORE_2_DAY, R.string.before_2_day);
        PERIOD_MAP.put(BEFORE_1_WEEK, R.string.before_1_week);
    }

    public static List<Long> getPeriodIdList() {
        // Order follows the TreeMap: -1, 0, 5, 15, 30, 60, 120, 1440, 2880, 10080.
        return new ArrayList<>(PERIOD_MAP.keySet());
    }

    public static int getPeriodResId(long id) {
        // An id not among the constants, e.g. 10, gets null from the map, and unboxing that throws
        // NullPointerException.
        return PERIOD_MAP.get(id);
    }

}
