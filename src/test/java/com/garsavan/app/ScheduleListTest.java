/*
 * Each test signs Ann up, creates schedules on the server through the ScheduleSteps helpers, opens
 * the app as Ann and switches to the schedule tab. The calendar's dots come from markedDays, a
 * day's list comes from rows, and month pages are changed by swiping the calendar's pager with
 * settle() after each swipe. The first test covers the marking and listing of own, accepted and
 * unanswered schedules and a later month. The second covers the long-press menu. The third reaches
 * next January whatever the current month is.
 */
package com.garsavan.app;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.garsavan.app.ui.MainActivity;
import com.google.gson.JsonObject;
import com.ralverel.materialcalendarview.MaterialCalendarView;
import com.ralverel.tools.util.DateUtils;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The schedule tab: the calendar marks the days of the schedules I made or accepted, a day lists
 * them, the title shows the month, a later month syncs from the server, and a long press completes,
 * reopens and deletes; the January after a December is a later month too.
 */
public class ScheduleListTest extends ScheduleSteps {

    @Test
    public void calendarMarksMineAndAcceptedDaysListsADayAndSyncsALaterMonth() throws Exception {
        JsonObject ann = signUp("ann@garsavan.test", "secret1"), bob = signUp("bob@garsavan.test", "secret2");
        // Any day of this month other than today: 2 when today is the 1st, and 1 otherwise (on the
        // 17th it is 1).
        int other = today() == 1 ? 2 : 1;
        schedule(ann, "Dentist", noon(0, today()), -1);
        long lunch = id(schedule(bob, "Team lunch", noon(0, other), -1, id(ann)));
        answer(ann, lunch, 1);
        // Bob's second invitation is left unanswered on the same day as the accepted lunch, so
        // that day's list must show the lunch alone.
        schedule(bob, "Board meeting", noon(0, other), -1, id(ann));
        // Noon on the 10th of next month: it must not appear on this month's page, only after the
        // swipe.
        schedule(ann, "Trip", noon(1, 10), -1);
        MainActivity main = openAs(ann);
        tap(main.findViewById(R.id.tab_btn2));
        MaterialCalendarView calendar = (MaterialCalendarView) main.findViewById(R.id.calendarView);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.schedule_rv);
        TextView title = (TextView) main.findViewById(R.id.title_name_tv);

        // markedDays reads the cells in calendar order, so the expected days are put in ascending
        // order.
        waitUntil("the marked days", () -> markedDays(calendar, 0).equals(sorted(today(), other)));
        assertEquals(DateUtils.formatDate(new Date(), "yyyy年MM月"), title.getText().toString());
        waitUntil("today's schedule", () -> rows(list, R.id.schedule_name_tv).equals(Collections.singletonList("Dentist")));
        tap(day(calendar, 0, other));
        // Only the accepted lunch is listed; the unanswered Board meeting on the same day is not.
        waitUntil("the accepted schedule", () -> rows(list, R.id.schedule_name_tv).equals(Collections.singletonList("Team lunch")));

        // The month pager is taken to be the calendar's last child, whereas days() scans every
        // child for one.
        ViewPager pager = (ViewPager) calendar.getChildAt(calendar.getChildCount() - 1);
        swipeLeft(pager);
        settle();
        // After one swipe, the next month's page must mark day 10 alone.
        waitUntil("next month's schedule", () -> markedDays(calendar, 1).equals(Collections.singletonList("10")));
        assertEquals(DateUtils.formatDate(noon(1, 10), "yyyy年MM月"), title.getText().toString());
    }

    @Test
    public void longPressCompletesReopensAndDeletes() throws Exception {
        JsonObject ann = signUp("ann@garsavan.test", "secret1");
        int other = today() == 1 ? 2 : 1;
        long dentist = id(schedule(ann, "Dentist", noon(0, today()), -1));
        schedule(ann, "Gym", noon(0, other), -1);
        MainActivity main = openAs(ann);
        tap(main.findViewById(R.id.tab_btn2));
        MaterialCalendarView calendar = (MaterialCalendarView) main.findViewById(R.id.calendarView);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.schedule_rv);
        waitUntil("today's schedule", () -> rows(list, R.id.schedule_name_tv).equals(Collections.singletonList("Dentist")));

        contextMenu(row(list, R.id.schedule_name_tv, "Dentist"), "标记已完成");
        // Completing sets the server status to 1001 and the row's state label to the completed
        // label; reopening below sets the status back to 1000.
        waitUntil("the completion", () -> onServer(ann, dentist).get("status").getAsInt() == 1001
                && rows(list, R.id.schedule_state_tv).equals(Collections.singletonList("已完成")));
        contextMenu(row(list, R.id.schedule_name_tv, "Dentist"), "标记未完成");
        waitUntil("the reopening", () -> onServer(ann, dentist).get("status").getAsInt() == 1000);

        contextMenu(row(list, R.id.schedule_name_tv, "Dentist"), "删除");
        // After the deletion, today's list is empty and only the other day keeps its dot.
        waitUntil("the deletion", () -> rows(list, R.id.schedule_name_tv).isEmpty()
                && markedDays(calendar, 0).equals(Collections.singletonList(String.valueOf(other))));
        // onServer returns null because the server's batch answer no longer contains the schedule.
        assertNull(onServer(ann, dentist));
    }

    @Test
    public void theJanuaryAfterDecemberSyncsToo() throws Exception {
        JsonObject ann = signUp("ann@garsavan.test", "secret1");
        // Calendar.MONTH is 0-based, so this is the number of months from now to next January: 1
        // in December (11) and 10 in March (2). noon(january, 1) is then noon on 1 January of the
        // next year.
        int january = 12 - Calendar.getInstance().get(Calendar.MONTH);
        schedule(ann, "New year party", noon(january, 1), -1);
        MainActivity main = openAs(ann);
        tap(main.findViewById(R.id.tab_btn2));
        MaterialCalendarView calendar = (MaterialCalendarView) main.findViewById(R.id.calendarView);
        ViewPager pager = (ViewPager) calendar.getChildAt(calendar.getChildCount() - 1);
        // One swipe per month, with settle() after each so that the page and its sync can land
        // before the next swipe.
        for (int month = 1; month <= january; month++) {
            swipeLeft(pager);
            settle();
        }
        // markedDays finds January's page by its first weekday and its day count, not by the
        // pager's position.
        waitUntil("January's schedule", () -> markedDays(calendar, january).equals(Collections.singletonList("1")));
    }

    /**
     * Two day numbers as strings, smaller first, matching the ascending order in which markedDays
     * reads them.
     */
    private static java.util.List<String> sorted(int a, int b) {
        return Arrays.asList(String.valueOf(Math.min(a, b)), String.valueOf(Math.max(a, b)));
    }
}
