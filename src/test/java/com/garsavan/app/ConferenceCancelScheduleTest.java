/*
 * Checks that cancelling a conference changes the matching schedule on its founder's schedule tab.
 * Ann founds a conference for tomorrow at noon with Bob invited. Before the cancel, the tab shows
 * no state for it. Ann cancels it from its detail and restarts the main screen, and the tab then
 * shows it as "已完成".
 */
package com.garsavan.app;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.conference.detail.ConferenceDetailActivity;
import com.google.gson.JsonObject;
import com.ralverel.materialcalendarview.MaterialCalendarView;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

/** A conference's schedule follows it: once cancelled, the founder's schedule tab lists it as done. */
public class ConferenceCancelScheduleTest extends ScheduleSteps {

    /**
     * Matches the conference's subject to its row on the schedule tab.
     */
    private static final String SUBJECT = "Budget review";

    /** The state the schedule tab shows for the conference on its day, once listed. */
    private String state(MainActivity main, Calendar start) {
        // Every call selects the tab and the day again, so the method can be called repeatedly
        // inside waitUntil.
        tap(main.findViewById(R.id.tab_btn2));
        MaterialCalendarView calendar = (MaterialCalendarView) main.findViewById(R.id.calendarView);
        // A start in another month than today's is on the calendar's next page; for example, with
        // today on 31 January and start on 1 February, page 1 and day 1 are tapped.
        boolean nextMonth = start.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH);
        tap(day(calendar, nextMonth ? 1 : 0, start.get(Calendar.DAY_OF_MONTH)));
        RecyclerView list = (RecyclerView) main.findViewById(R.id.schedule_rv);
        waitUntil("the conference on the schedule tab", () -> rows(list, R.id.schedule_name_tv).contains(SUBJECT));
        View row = row(list, R.id.schedule_name_tv, SUBJECT);
        return ((TextView) row.findViewById(R.id.schedule_state_tv)).getText().toString();
    }

    @Test
    public void theCancelledConferenceIsListedAsDone() throws Exception {
        JsonObject ann = signUp("ann@garsavan.test", "secret1"), bob = signUp("bob@garsavan.test", "secret2");
        Calendar start = Calendar.getInstance();
        // Tomorrow at noon is well over ten minutes away, so the founder is still offered the
        // cancel button.
        start.add(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 12);
        JsonObject conference = post("/v2/conference/create", "token", ann.get("token").getAsString(), "subject", SUBJECT,
                "members", "[" + id(bob) + "]", "startTime", String.valueOf(start.getTimeInMillis()), "howLong", "60",
                "password", "").getAsJsonObject("data");
        MainActivity main = openAs(ann);
        // Not yet cancelled, the row's state text is empty.
        assertEquals("", state(main, start));

        ConferenceDetailActivity.start(main, conference.get("conferenceId").getAsLong(), 1);
        ConferenceDetailActivity detail = next(ConferenceDetailActivity.class);
        // The cancel button only appears once the detail has loaded, so the tap waits for it.
        waitUntil("the cancel button", () -> detail.findViewById(R.id.cancel_conference_tv).isShown());
        tap(detail.findViewById(R.id.cancel_conference_tv));
        TextView status = (TextView) detail.findViewById(R.id.conference_status_tv);
        waitUntil("the cancelled state", () -> detail.getString(R.string.conference_canceled).equals(status.getText().toString()));

        // The app's next start syncs the schedules that changed.
        finishActivities();
        // A fresh main screen for Ann after all activities are finished.
        MainActivity again = openAs(ann);
        waitUntil("the synced state", () -> "已完成".equals(state(again, start)));
    }
}
