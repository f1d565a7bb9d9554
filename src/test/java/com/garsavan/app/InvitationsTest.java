/*
 * Bob creates twelve schedules that invite Ann. The test then reads Ann's invitation list page by
 * page, answers two rows and searches. Answers are checked on screen and on the server through
 * status() and invited(), which scan the server's invitation list for one schedule id. The device
 * alarm count from alarms() confirms that an acceptance set an alarm.
 */
package com.garsavan.app;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.schedule.invitelist.InvitationListActivity;
import com.garsavan.app.ui.schedule.invitelist.search.InvitationSearchActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

/**
 * The invitations: the schedules others invite me to, page by page; accept (which sets the alarm)
 * and refuse from the row; search them on the device and on the server.
 */
public class InvitationsTest extends ScheduleSteps {

    @Test
    public void pagesAcceptRefuseAndSearch() throws Exception {
        JsonObject ann = signUp("ann@garsavan.test", "secret1"), bob = signUp("bob@garsavan.test", "secret2");
        // Nine reviews from 25 to 33 hours ahead, then three named schedules 6, 5 and 4 hours
        // ahead: twelve invitations in all.
        for (int i = 1; i <= 9; i++) {
            schedule(bob, "Review " + i, hoursLater(24 + i), -1, id(ann));
        }
        long clients = id(schedule(bob, "Lunch with clients", hoursLater(6), -1, id(ann)));
        // Team lunch is the only schedule made with 15 instead of -1 in that argument, and
        // accepting it is expected to leave exactly one alarm.
        long lunch = id(schedule(bob, "Team lunch", hoursLater(5), 15, id(ann)));
        long board = id(schedule(bob, "Board meeting", hoursLater(4), -1, id(ann)));
        MainActivity main = openAs(ann);
        InvitationListActivity invitations = invitations(main);
        RecyclerView list = (RecyclerView) invitations.findViewById(R.id.recylerview_invitelist);

        // The newest ten first, then the footer brings the rest.
        waitUntil("the first page", () -> list.getAdapter().getItemCount() == 10 + 1 && footer(list, R.id.load_more_layout).isShown());
        tap(footer(list, R.id.load_more_layout));
        // The other two rows arrive: 12 rows plus the footer, now hidden because nothing is left
        // to load.
        waitUntil("the second page", () -> list.getAdapter().getItemCount() == 12 + 1 && !footer(list, R.id.load_more_layout).isShown());

        tap(row(list, R.id.schedule_content_tv, "Team lunch").findViewById(R.id.accept_tv));
        waitUntil("the acceptance", () -> status(ann, lunch) == 1 && alarms().size() == 1);
        tap(row(list, R.id.schedule_content_tv, "Board meeting").findViewById(R.id.refuse_tv));
        // On the server, status 2 is a refusal and 1, above, an acceptance.
        waitUntil("the refusal", () -> status(ann, board) == 2
                && "已拒绝".equals(((TextView) row(list, R.id.schedule_content_tv, "Board meeting").findViewById(R.id.status_tv)).getText().toString()));
        assertEquals("已接受", ((TextView) row(list, R.id.schedule_content_tv, "Team lunch").findViewById(R.id.status_tv)).getText().toString());

        tap(invitations.findViewById(R.id.title_more_btn));
        InvitationSearchActivity search = next(InvitationSearchActivity.class);
        RecyclerView found = (RecyclerView) search.findViewById(R.id.search_rv);
        ((EditText) search.findViewById(R.id.et_search)).setText("lunch");
        // On the device only Team lunch matches "lunch"; the server search below also finds Lunch
        // with clients.
        waitUntil("the schedules on the device", () -> rows(found, R.id.schedule_content_tv).equals(Collections.singletonList("Team lunch")));
        tap(search.findViewById(R.id.search_net_layout));
        waitUntil("the invitations on the server", () -> rows(found, R.id.schedule_content_tv).equals(Arrays.asList("Lunch with clients", "Team lunch")));
        // Lunch with clients was never answered, so its status stays 0.
        assertEquals(0, status(ann, clients));
    }

    /** The user's answer to the invitation, as the server holds it. */
    private int status(JsonObject user, long scheduleId) throws Exception {
        // Only Ann is invited to each schedule, so the first status entry is hers.
        return invited(user, scheduleId).getAsJsonArray("invitationStatuses").get(0).getAsJsonObject().get("status").getAsInt();
    }

    private JsonObject invited(JsonObject user, long scheduleId) throws Exception {
        // nextScheduleId is the wanted id plus one, e.g. 41 for schedule 40; the loop then looks
        // for the exact id in the returned page.
        for (JsonElement s : post("/schedule/invitation/list", "token", user.get("token").getAsString(),
                "startTime", "0", "endTime", "0", "nextScheduleId", String.valueOf(scheduleId + 1)).getAsJsonObject("data").getAsJsonArray("schedules")) {
            if (s.getAsJsonObject().get("scheduleId").getAsLong() == scheduleId) {
                return s.getAsJsonObject();
            }
        }
        // If the id is not in that page, the test fails with the id in the message.
        throw new AssertionError("not invited to " + scheduleId);
    }
}
