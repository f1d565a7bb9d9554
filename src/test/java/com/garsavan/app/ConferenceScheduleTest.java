/*
 * Checks that a conference reaches its members as a schedule. Bob creates one for today noon with
 * Ann as a member. Ann finds it in her invitation list, accepts it and sees its row change to
 * "已接受". Back on the main screen, the schedule tab lists it.
 */
package com.garsavan.app;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.schedule.invitelist.InvitationListActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** A conference shows up as a schedule of its members: invited, and once accepted on the schedule tab. */
public class ConferenceScheduleTest extends ScheduleSteps {

    @Test
    public void aMemberIsInvitedToTheConferenceAndAcceptsIt() throws Exception {
        JsonObject ann = signUp("ann@garsavan.test", "secret1"), bob = signUp("bob@garsavan.test", "secret2");
        // Bob is the founder, and Ann is the only other member given.
        assertEquals(200, post("/v2/conference/create", "token", bob.get("token").getAsString(), "subject", "Budget review",
                "members", "[" + id(ann) + "]", "startTime", String.valueOf(noon(0, today())), "howLong", "60",
                "password", "").get("state").getAsInt());
        MainActivity main = openAs(ann);
        InvitationListActivity invitations = invitations(main);
        RecyclerView list = (RecyclerView) invitations.findViewById(R.id.recylerview_invitelist);
        waitUntil("the conference among the invitations",
                () -> rows(list, R.id.schedule_content_tv).equals(Collections.singletonList("Budget review")));

        tap(row(list, R.id.schedule_content_tv, "Budget review").findViewById(R.id.accept_tv));
        // The acceptance is confirmed by the row's own status text.
        waitUntil("the acceptance", () -> ((TextView) row(list, R.id.schedule_content_tv, "Budget review")
                .findViewById(R.id.status_tv)).getText().toString().equals("已接受"));
        back();
        RecyclerView tab = (RecyclerView) main.findViewById(R.id.schedule_rv);
        // After going back, the tab lists exactly the accepted conference.
        waitUntil("the conference on the schedule tab",
                () -> rows(tab, R.id.schedule_name_tv).equals(Collections.singletonList("Budget review")));
    }
}
