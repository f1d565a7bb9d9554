/*
 * The first test opens today's schedule from the schedule tab's list, checks that the detail shows
 * it as not completed without an accept button, completes it, and waits for the detail, the server
 * and the list to agree. The second test has Bob invite Ann, then opens the invitation from the
 * invitation list. Accepting it must update the detail, set exactly one alarm, mark Ann's status 1
 * on the server and show the accepted label in the list, with no accept button left showing.
 */
package com.garsavan.app;

import android.support.v7.widget.RecyclerView;

import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.schedule.detail.ScheduleDetailActivity;
import com.garsavan.app.ui.schedule.invitelist.InvitationListActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A schedule's detail: opened from the list it shows the schedule and completes it, and the list
 * follows; opened from the invitations it accepts, sets the alarm, and the invitations follow.
 */
public class ScheduleDetailTest extends ScheduleSteps {

    @Test
    public void fromTheListItShowsAndCompletesTheSchedule() throws Exception {
        JsonObject ann = signUp("ann@garsavan.test", "secret1");
        // Noon today keeps the schedule on the day the tab lists first.
        long dentist = id(schedule(ann, "Dentist", noon(0, today()), -1));
        MainActivity main = openAs(ann);
        tap(main.findViewById(R.id.tab_btn2));
        RecyclerView list = (RecyclerView) main.findViewById(R.id.schedule_rv);
        // rows reads every adapter position, so equality with a one-item list also proves that
        // nothing else is listed.
        waitUntil("today's schedule", () -> rows(list, R.id.schedule_name_tv).equals(Collections.singletonList("Dentist")));
        tap(row(list, R.id.schedule_name_tv, "Dentist"));
        ScheduleDetailActivity detail = next(ScheduleDetailActivity.class);
        waitUntil("the detail", () -> texts(detail).contains("Dentist") && texts(detail).contains("未完成"));
        // A schedule opened from the list must not offer the accept button.
        assertFalse(detail.findViewById(R.id.accept_tv).isShown());

        tap(detail.findViewById(R.id.complete_tv));
        // The list still belongs to the main screen underneath, so this one condition checks the
        // detail's label, the server's status 1001 and the list row together.
        waitUntil("the completion", () -> texts(detail).contains("已完成") && onServer(ann, dentist).get("status").getAsInt() == 1001
                && rows(list, R.id.schedule_state_tv).equals(Collections.singletonList("已完成")));
    }

    @Test
    public void fromTheInvitationsItAcceptsAndSetsTheAlarm() throws Exception {
        JsonObject ann = signUp("ann@garsavan.test", "secret1"), bob = signUp("bob@garsavan.test", "secret2");
        // Bob's schedule starts five hours from now, on the minute, with a reminder 15 minutes
        // before it and Ann as the only member.
        long lunch = id(schedule(bob, "Team lunch", hoursLater(5), 15, id(ann)));
        MainActivity main = openAs(ann);
        InvitationListActivity invitations = invitations(main);
        RecyclerView list = (RecyclerView) invitations.findViewById(R.id.recylerview_invitelist);
        waitUntil("the invitation", () -> rows(list, R.id.schedule_content_tv).equals(Collections.singletonList("Team lunch")));
        tap(row(list, R.id.schedule_content_tv, "Team lunch"));
        ScheduleDetailActivity detail = next(ScheduleDetailActivity.class);
        waitUntil("the detail", () -> texts(detail).contains("Team lunch") && texts(detail).contains("待处理"));
        // An invitation opened from the list offers accept and no complete button.
        assertFalse(detail.findViewById(R.id.complete_tv).isShown());

        tap(detail.findViewById(R.id.accept_tv));
        // The accepted schedule's reminder must be the only alarm the app has set.
        waitUntil("the acceptance", () -> texts(detail).contains("已接受") && alarms().size() == 1
                && rows(list, R.id.status_tv).equals(Collections.singletonList("已接受")));
        assertFalse(detail.findViewById(R.id.accept_tv).isShown());
        // Ann's entry in invitationStatuses must read 1, the same code that answer() uses for
        // accepting.
        assertEquals(1, onServer(ann, lunch).getAsJsonArray("invitationStatuses").get(0).getAsJsonObject().get("status").getAsInt());
        // rows collects only views that are shown, so no visible accept view in any row may still
        // read the accept label.
        assertTrue(!rows(list, R.id.accept_tv).contains("接受"));
    }
}
