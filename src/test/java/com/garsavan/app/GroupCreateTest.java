/*
 * Walks group creation from the messages tab's "+" menu. createScreen() signs the user in, keeps
 * the MainActivity in the inherited main field and opens the create screen. The tests then pick
 * contacts, set the name and check the result on the test server through groups(). The first test
 * also follows the new group into its chat and back to the recent list, so it relies on
 * createScreen() having set main.
 */
package com.garsavan.app;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.chat.ChatActivity;
import com.garsavan.app.ui.chat.group.create.GroupCreateActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Creating a group: two contacts at least, a name that is not empty, /group/create, then the group chat. */
public class GroupCreateTest extends ChatHost {

    @Test
    public void twoContactsAndANameMakeAGroupWhoseChatOpens() throws Exception {
        JsonObject ann = named("ann@garsavan.test", "Ann");
        JsonObject bob = named("bob@garsavan.test", "Bob"), cid = named("cid@garsavan.test", "Cid");
        friends(bob, cid);
        GroupCreateActivity create = createScreen(ann);
        View contacts = create.findViewById(R.id.contacts_rv);
        waitUntil("the contacts", () -> shows(contacts, "Cid"));

        TextView done = (TextView) create.findViewById(R.id.title_more_btn);
        tapText(contacts, "Bob");
        // One picked contact is not enough: done stays disabled until a second is picked.
        assertFalse(done.isEnabled());
        tapText(contacts, "Cid");
        // The done label carries the number picked, here 2.
        assertEquals("完成(2)", done.getText().toString());
        tap(done);
        settle();
        // With the name still empty, tapping done creates no group and starts no activity.
        assertEquals("an empty name is refused", 0, groups(ann).size());
        assertNull(shadowOf(app).peekNextStartedActivity());

        EditText name = (EditText) create.findViewById(R.id.group_name_et);
        name.setText("Trip");
        tap(done);
        ChatActivity chat = opened("Trip");
        // The tip names the two picked members, not the founder.
        waitUntil("the tip", () -> shows(chat.findViewById(R.id.chat_message_lv), "Bob，Cid，已加入了群聊，现在可以开始聊天了"));
        JsonObject group = groups(ann).get(0).getAsJsonObject();
        assertEquals("Trip", group.get("name").getAsString());
        // Three members: the founder Ann plus the two picked.
        assertEquals(3, group.getAsJsonArray("members").size());
        assertEquals(id(ann), group.get("founderId").getAsLong());

        // Its recent row is there, with nothing unread: the chat is open.
        back();
        tap(main.findViewById(R.id.tab_btn1));
        View recent = main.findViewById(R.id.message_recent_rv);
        waitUntil("the recent row", () -> shows(recent, "Trip"));
        View row = shown(recent, "Trip");
        // shown() returns the matching TextView; climbing parents until the direct child of the
        // RecyclerView reaches the whole row, where the unread count view sits.
        while (row.getParent() != recent) {
            row = (View) row.getParent();
        }
        assertFalse(row.findViewById(R.id.unread_num_tv).isShown());
    }

    @Test
    public void aContactWithNoNameLeavesTheOthersListed() throws Exception {
        JsonObject ann = named("ann@garsavan.test", "Ann");
        // Dan is signed up without a name; the test passes if Bob is still listed beside him.
        friends(named("bob@garsavan.test", "Bob"), signUp("dan@garsavan.test", "secret1"));
        GroupCreateActivity create = createScreen(ann);
        View contacts = create.findViewById(R.id.contacts_rv);
        waitUntil("the contacts", () -> shows(contacts, "Bob"));
    }

    /** The user's start, then the group creation screen from the messages tab's "+" menu. */
    private GroupCreateActivity createScreen(JsonObject user) throws Exception {
        rememberSession(user);
        launch();
        main = next(MainActivity.class);
        return fromPlus(main, R.id.tab_btn1, R.id.create_group_tv, GroupCreateActivity.class);
    }

    private JsonArray groups(JsonObject user) throws Exception {
        // The token comes from the server's record for the user's id, not from the JSON object
        // passed in.
        return post("/group/list", "token", server.users.get(id(user)).token).getAsJsonObject("data").getAsJsonArray("groups");
    }
}
