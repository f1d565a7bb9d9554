/*
 * Tests the schedule creation screen opened from the schedule tab's "+". The first test fills
 * content, start time, reminder and repeat, then checks the server record and the single alarm. It
 * finds the row on the calendar day and deletes it through the context menu, which clears the
 * alarm. The second test turns on the conference switch, so an end time is required. It also sets
 * a custom repeat and one participant by e-mail, then checks type, mail members and the repeat's
 * fixed weekdays.
 */
package com.garsavan.app;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsavan.app.data.model.ScheduleRemindPeriod;
import com.garsavan.app.data.model.ScheduleRepeatPeriod;
import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.schedule.create.CreateScheduleActivity;
import com.garsavan.app.ui.schedule.remind.ScheduleRemindActivity;
import com.garsavan.app.ui.schedule.repeat.CustomRepeatActivity;
import com.garsavan.app.ui.schedule.repeat.ScheduleRepeatActivity;
import com.google.gson.JsonObject;
import com.ralverel.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Creating a schedule from the schedule tab's "+": an empty content is refused; the content, start
 * time, reminder and repeat are stored on the server, the alarm is set and the list shows the
 * schedule; deleting it from the list cancels the alarm. A conference schedule needs an end time;
 * its repeat can be a custom one and its participants come from the member picker.
 */
public class CreateScheduleTest extends ScheduleSteps {

    @Test
    public void saveStoresSetsTheAlarmAndListsItAndDeletingCancelsTheAlarm() throws Exception {
        JsonObject ann = signUp("ann@garsavan.test", "secret1");
        MainActivity main = openAs(ann);
        CreateScheduleActivity create = fromPlus(main, R.id.tab_btn2, R.id.create_schedule_tv, CreateScheduleActivity.class);

        // Saving with empty content shows this toast and leaves the screen open.
        tap(create.findViewById(R.id.title_more_btn));
        assertEquals("请输入日程内容", ShadowToast.getTextOfLatestToast());
        assertTrue(!create.isFinishing());

        ((EditText) create.findViewById(R.id.schedule_content_et)).setText("Dentist");
        Calendar start = Calendar.getInstance();
        start.add(Calendar.HOUR_OF_DAY, 2);
        // Seconds and milliseconds are zeroed so this value can be compared exactly with the
        // server's startTime and the alarm time.
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        tap(create.findViewById(R.id.start_time_layout));
        pick(start.getTimeInMillis());
        tap(create.findViewById(R.id.remind_layout));
        ScheduleRemindActivity remind = next(ScheduleRemindActivity.class);
        ListView times = (ListView) remind.findViewById(R.id.event_remind_time_lv);
        // Item 3 of the reminder list is the 15-minute reminder, as the label check below
        // confirms.
        times.performItemClick(null, 3, 3);
        tap(remind.findViewById(R.id.title_more_btn));
        returnResult(create, remind);
        assertEquals(create.getString(ScheduleRemindPeriod.getPeriodResId(15L)),
                ((TextView) create.findViewById(R.id.remind_tv)).getText().toString());

        tap(create.findViewById(R.id.repeat_layout));
        ScheduleRepeatActivity repeat = next(ScheduleRepeatActivity.class);
        ((ListView) repeat.findViewById(R.id.repeat_time_lv)).performItemClick(null, 2, 2);
        tap(repeat.findViewById(R.id.title_more_btn));
        returnResult(create, repeat);
        assertEquals(create.getString(ScheduleRepeatPeriod.getPeriodResId("week")),
                ((TextView) create.findViewById(R.id.repeat_tv)).getText().toString());

        tap(create.findViewById(R.id.title_more_btn));
        // Saving finishes the screen and sets one alarm; both are awaited together.
        waitUntil("the schedule's alarm", () -> create.isFinishing() && alarms().size() == 1);
        // Reads back the schedule with id 1, the only one Ann has.
        JsonObject dentist = onServer(ann, 1);
        assertEquals("Dentist", dentist.get("subject").getAsString());
        assertEquals(start.getTimeInMillis(), dentist.get("startTime").getAsLong());
        assertEquals("week", dentist.getAsJsonObject("repeat").get("period").getAsString());
        // The alarm fires 15 minutes before the start: a 14:00 start gives 13:45, which is start −
        // 900000 ms.
        assertEquals(start.getTimeInMillis() - 15 * 60000, alarms().get(0).triggerAtTime);

        MaterialCalendarView calendar = (MaterialCalendarView) main.findViewById(R.id.calendarView);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.schedule_rv);
        // A start two hours ahead can fall in the next month, for example just before midnight on
        // a month's last day; the calendar's second page is then used.
        boolean nextMonth = start.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH);
        tap(day(calendar, nextMonth ? 1 : 0, start.get(Calendar.DAY_OF_MONTH)));
        waitUntil("the new schedule in the list", () -> rows(list, R.id.schedule_name_tv).equals(Collections.singletonList("Dentist")));
        // Deletes through the row's context menu entry "删除".
        contextMenu(row(list, R.id.schedule_name_tv, "Dentist"), "删除");
        waitUntil("the alarm's cancellation", () -> alarms().isEmpty());
    }

    @Test
    public void aConferenceScheduleNeedsAnEndTimeAndTakesParticipantsFromThePicker() throws Exception {
        JsonObject ann = signUp("ann@garsavan.test", "secret1");
        MainActivity main = openAs(ann);
        CreateScheduleActivity create = fromPlus(main, R.id.tab_btn2, R.id.create_schedule_tv, CreateScheduleActivity.class);
        ((EditText) create.findViewById(R.id.schedule_content_et)).setText("Weekly sync");
        // Turns on the conference switch, which makes the end time mandatory.
        tap(create.findViewById(R.id.generate_conference_sb));
        tap(create.findViewById(R.id.title_more_btn));
        // Saving without an end time is refused with this toast.
        assertEquals("请选择结束时间", ShadowToast.getTextOfLatestToast());

        tap(create.findViewById(R.id.end_time_layout));
        pick(hoursLater(3));
        // A custom repeat: weekly on the start's weekday, as the custom screen offers.
        tap(create.findViewById(R.id.repeat_layout));
        ScheduleRepeatActivity repeat = next(ScheduleRepeatActivity.class);
        tap(repeat.findViewById(R.id.custom_repeat_time_layout));
        CustomRepeatActivity custom = next(CustomRepeatActivity.class);
        // Confirms the custom screen with its default choice, then returns it through the repeat
        // screen to the create screen.
        tap(custom.findViewById(R.id.title_more_btn));
        returnResult(repeat, custom);
        tap(repeat.findViewById(R.id.title_more_btn));
        returnResult(create, repeat);
        assertEquals("自定义", ((TextView) create.findViewById(R.id.repeat_tv)).getText().toString());
        // A participant from the member picker, by e-mail.
        ((GridView) create.findViewById(R.id.people_gv)).performItemClick(null, 1, 1);
        pickByEmail(create, "carol@garsavan.test");
        // Ann plus the picked participant makes "2人".
        assertEquals("2人", ((TextView) create.findViewById(R.id.people_count_tv)).getText().toString());

        tap(create.findViewById(R.id.title_more_btn));
        waitUntil("the conference schedule", create::isFinishing);
        JsonObject sync = onServer(ann, 1);
        // The record is stored with type 10.
        assertEquals(10, sync.get("type").getAsInt());
        assertEquals("[\"carol@garsavan.test\"]", sync.get("mailMembers").toString());
        // The fixed weekdays hold today's Calendar.DAY_OF_WEEK as a string; on a Monday that is
        // ["2"], since Calendar.MONDAY is 2.
        assertEquals("[\"" + Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + "\"]", sync.getAsJsonObject("repeat").get("fixed").toString());
    }
}
