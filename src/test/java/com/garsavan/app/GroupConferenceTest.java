/*
 * Starts a conference from a group chat's title button and checks both the create screen and the
 * server. The subject is filled in with the group name, and the members grid lists the group's
 * other members. The conference stored by ConferenceRoutes has the group name as subject and all
 * three users, the founder included, as members.
 */
package com.garsavan.app;

import android.widget.TextView;

import com.garsavan.app.ui.chat.ChatActivity;
import com.garsavan.app.ui.conference.create.CreateConferenceActivity;
import com.garsavan.app.ui.conference.detail.ConferenceDetailActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

import server.ConferenceRoutes;

import static org.junit.Assert.assertEquals;

/** A conference arranged from a group chat starts with the group's name and members. */
public class GroupConferenceTest extends ChatHost {

    @Test
    public void startsWithTheGroupsNameAndMembers() throws Exception {
        JsonObject ann = named("ann@garsavan.test", "Ann");
        JsonObject bob = named("bob@garsavan.test", "Bob"), cid = named("cid@garsavan.test", "Cid");
        createGroup(ann, "Hikers", bob, cid);
        ChatActivity chat = openGroupChat(ann, "Hikers");
        tap(chat.findViewById(R.id.chat_title_conference_btn));
        CreateConferenceActivity create = next(CreateConferenceActivity.class);
        assertEquals("Hikers", ((TextView) create.findViewById(R.id.conference_subject_tv)).getText().toString());
        waitUntil("the group's members", () -> shows(create.findViewById(R.id.conference_member_gv), "Bob")
                && shows(create.findViewById(R.id.conference_member_gv), "Cid"));

        tap(create.findViewById(R.id.title_more_btn));
        next(ConferenceDetailActivity.class);
        // This test creates one conference, so the first value in the route's map is the one just
        // made.
        ConferenceRoutes.Conference made = ConferenceRoutes.of(server).conferences.values().iterator().next();
        assertEquals("Hikers", made.subject);
        // Compared as sets, so neither the order of members nor a repeated id fails the test.
        assertEquals(new HashSet<>(Arrays.asList(id(ann), id(bob), id(cid))), new HashSet<>(made.members));
    }
}
