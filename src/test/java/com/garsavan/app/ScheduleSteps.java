package com.garsavan.app;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.schedule.invitelist.InvitationListActivity;
import com.garsavan.app.ui.schedule.create.CreateScheduleActivity;
import com.garsavan.app.ui.schedule.remind.ScheduleRemindActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralverel.materialcalendarview.MaterialCalendarView;
import com.ralverel.materialcalendarview.spans.DotSpan;

import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the schedule tests share: what other clients do on the server, and what the schedule screens show. */
public abstract class ScheduleSteps extends AppHost {

    /** The user signs in on this device and opens the app (the session a sign-in leaves). */
    protected MainActivity openAs(JsonObject user) {
        rememberSession(user);
        launch();
        return next(MainActivity.class);
    }

    /** Opens the invitations from the schedule tab's menu. */
    protected InvitationListActivity invitations(MainActivity main) {
        return fromPlus(main, R.id.tab_btn2, R.id.invitelist_tv, InvitationListActivity.class);
    }

    /** Makes a schedule on the server from the user's other device, reminding that many minutes before (-1: never). */
    protected JsonObject schedule(JsonObject user, String subject, long start, long remind, long... members) throws Exception {
        JsonArray ids = new JsonArray();
        for (long member : members) {
            ids.add(member);
        }
        JsonObject answer = post("/schedule/new", "token", token(user), "type", "0", "subject", subject,
                "startTime", String.valueOf(start), "endTime", "-1",
                "remind", "{\"remindType\":[1,2],\"remindTime\":[" + remind + "]}",
                "repeat", "{\"period\":\"never\",\"every\":-1}", "members", ids.toString());
        assertEquals(200, answer.get("state").getAsInt());
        return answer.getAsJsonObject("data");
    }

    /** The user answers an invitation from another device: 1 accept, 2 refuse. */
    protected void answer(JsonObject user, long scheduleId, int operation) throws Exception {
        assertEquals(200, post("/schedule/invitation/operation", "token", token(user), "scheduleId",
                String.valueOf(scheduleId), "operation", String.valueOf(operation)).get("state").getAsInt());
    }

    /** The schedule as the server holds it for the user, or null when the user has no such schedule. */
    protected JsonObject onServer(JsonObject user, long scheduleId) throws Exception {
        JsonArray found = post("/schedule/box/batch", "token", token(user), "scheduleIds", "[" + scheduleId + "]")
                .getAsJsonObject("data").getAsJsonArray("schedules");
        return found.size() == 0 ? null : found.get(0).getAsJsonObject();
    }

    protected static long id(JsonObject userOrSchedule) {
        return userOrSchedule.has("tenant") ? userOrSchedule.getAsJsonObject("tenant").get("id").getAsLong()
                : userOrSchedule.get("scheduleId").getAsLong();
    }

    private static String token(JsonObject user) {
        return user.get("token").getAsString();
    }

    /** The time at noon of a day of this month (months ahead when month > 0). */
    protected static long noon(int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    protected static int today() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /** The day numbers the calendar marks with a dot in a month (0 this month, 1 the next). */
    protected static List<String> markedDays(MaterialCalendarView calendar, int month) {
        List<String> marked = new ArrayList<>();
        for (TextView day : days(calendar, month)) {
            CharSequence text = day.getText();
            if (text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), DotSpan.class).length > 0) {
                marked.add(text.toString());
            }
        }
        return marked;
    }

    /** The day of a month of the calendar (0 this month, 1 the next) with that number. */
    protected static TextView day(MaterialCalendarView calendar, int month, int number) {
        for (TextView day : days(calendar, month)) {
            if (day.getText().toString().equals(String.valueOf(number))) {
                return day;
            }
        }
        throw new AssertionError("no day " + number);
    }

    /**
     * The days of a month's page of the calendar, without the grey days of the months around; the
     * page is the one whose days start on the month's first weekday and number as many as its days.
     */
    private static List<TextView> days(MaterialCalendarView calendar, int month) {
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(noon(month, 1));
        ViewPager pager = null;
        for (int i = 0; i < calendar.getChildCount(); i++) {
            pager = calendar.getChildAt(i) instanceof ViewPager ? (ViewPager) calendar.getChildAt(i) : pager;
        }
        for (int i = 0; i < pager.getChildCount(); i++) {
            List<TextView> cells = new ArrayList<>(), days = new ArrayList<>();
            collectDays(pager.getChildAt(i), cells);
            for (TextView cell : cells) {
                if (cell.getCurrentTextColor() != 0xFFCCCCCC) {
                    days.add(cell);
                }
            }
            if (!days.isEmpty() && cells.indexOf(days.get(0)) == first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY
                    && days.size() == first.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                return days;
            }
        }
        throw new AssertionError("the calendar has no page for month " + month);
    }

    private static void collectDays(View view, List<TextView> days) {
        if (view instanceof TextView) {
            days.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectDays(((ViewGroup) view).getChildAt(i), days);
            }
        }
    }

    /** The texts of a view (by id) in each row of the list, scrolling through it. */
    protected List<String> rows(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            settle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            View text = holder == null ? null : holder.itemView.findViewById(textId);
            if (text instanceof TextView && text.isShown()) {
                texts.add(((TextView) text).getText().toString());
            }
        }
        return texts;
    }

    /** The row of the list whose view (by id) reads that text, scrolled to. */
    protected View row(RecyclerView list, int textId, String text) {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            settle();
            for (int i = 0; i < list.getChildCount(); i++) {
                View view = list.getChildAt(i).findViewById(textId);
                if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
                    return list.getChildAt(i);
                }
            }
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(textId);
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** A view of the list's footer, scrolled to. */
    protected View footer(RecyclerView list, int id) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
        return list.findViewById(id);
    }

    /** Long-presses a row and picks the entry of the context menu it opens. */
    protected void contextMenu(View row, String entry) {
        assertTrue(row.isShown());
        row.performLongClick();
        settle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListView entries = menu.getListView();
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (entries.getAdapter().getItem(i).toString().equals(entry)) {
                entries.performItemClick(null, i, entries.getAdapter().getItemId(i));
                settle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + entry);
    }

    /** Sets the date and time in the picker dialog that is showing and confirms it. */
    protected void pick(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup pickers = (ViewGroup) shadowOf(dialog).getView();
        ((DatePicker) pickers.getChildAt(0)).updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) pickers.getChildAt(1)).setHour(calendar.get(Calendar.HOUR_OF_DAY));
        ((TimePicker) pickers.getChildAt(1)).setMinute(calendar.get(Calendar.MINUTE));
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Creates a schedule from the schedule tab's "+": content, start time and a reminder 15 minutes before. */
    protected void createInApp(MainActivity main, String subject, long start) {
        CreateScheduleActivity create = fromPlus(main, R.id.tab_btn2, R.id.create_schedule_tv, CreateScheduleActivity.class);
        ((EditText) create.findViewById(R.id.schedule_content_et)).setText(subject);
        tap(create.findViewById(R.id.start_time_layout));
        pick(start);
        tap(create.findViewById(R.id.remind_layout));
        ScheduleRemindActivity remind = next(ScheduleRemindActivity.class);
        ((ListView) remind.findViewById(R.id.event_remind_time_lv)).performItemClick(null, 3, 3);
        tap(remind.findViewById(R.id.title_more_btn));
        returnResult(create, remind);
        tap(create.findViewById(R.id.title_more_btn));
        waitUntil("the new schedule", create::isFinishing);
    }

    /** A time some hours from now, on the minute. */
    protected static long hoursLater(int hours) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** The alarms the app has set on the device. */
    protected List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }
}
