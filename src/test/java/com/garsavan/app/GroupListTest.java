/*
 * Checks that the contacts tab's group list splits Ann's groups by who founded them. Readers,
 * founded by Ann, sits under the made header. Hikers, founded by Bob with Ann in it, sits under
 * the joined header. Chess, which Ann is not in, is absent. Tapping a group opens its chat with
 * the group's name as title.
 */
package com.garsavan.app;

import android.view.View;
import android.widget.TextView;

import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.chat.ChatActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The contacts tab's group list: groups I made, groups I joined, a tap opens the group chat. */
public class GroupListTest extends ChatHost {

    @Test
    public void groupsISplitByFounderAndOpenTheirChat() throws Exception {
        JsonObject ann = signUp("ann@garsavan.test", "secret1");
        JsonObject bob = signUp("bob@garsavan.test", "secret2");
        JsonObject cid = signUp("cid@garsavan.test", "secret3");
        createGroup(ann, "Readers", bob);
        createGroup(bob, "Hikers", ann, cid);
        createGroup(bob, "Chess", cid);
        rememberSession(ann);
        launch();
        MainActivity main = next(MainActivity.class);

        tap(main.findViewById(R.id.tab_btn3));
        tap(main.findViewById(R.id.group_contacts_btn));
        View list = main.findViewById(R.id.group_list_rv);
        waitUntil("the groups", () -> shows(list, "Hikers"));
        // Both header counts are 1, since Ann made one group and joined one.
        TextView made = shown(list, "我创建的群组(1)"), joined = shown(list, "我加入的群组(1)");
        // A header and its groups share one parent view, so equal parents place each group in the
        // right section.
        assertEquals(made.getParent(), shown(list, "Readers").getParent());
        assertEquals(joined.getParent(), shown(list, "Hikers").getParent());
        assertFalse(shows(list, "Chess"));

        tapText(list, "Hikers");
        ChatActivity chat = next(ChatActivity.class);
        waitUntil("the group's name as title", () -> "Hikers".equals(((TextView) chat.findViewById(R.id.chat_title_name_tv)).getText().toString()));
        // The conference button is visible in a group chat.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_title_conference_btn).getVisibility());
    }
}
