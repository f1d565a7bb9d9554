/*
 * Checks how a group chat pages its history and keeps a draft per chat. Ann sends 25 messages to a
 * group, leaves, and reopens it through the group contacts list with `reopen`. The reopened chat
 * loads 20 messages and loads the rest on a pull-down. A draft typed there appears in the recent
 * row and comes back in the same chat, while Me助 opens with an empty input.
 */
package com.garsavan.app;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.garsavan.app.ui.chat.ChatActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Opening a chat: the newest 20 messages, older ones on pull, the title by chat type, drafts per chat. */
public class OpenChatTest extends ChatHost {

    @Test
    public void newestPageThenOlderOnPullAndADraftPerChat() throws Exception {
        JsonObject ann = signUp("ann@garsavan.test", "secret1");
        createGroup(signUp("bob@garsavan.test", "secret2"), "Hikers", ann);
        ChatActivity chat = openGroupChat(ann, "Hikers");
        // 25 messages, five more than one page of 20, so an older page is left to load.
        for (int i = 1; i <= 25; i++) {
            send(chat, "message " + i);
        }
        RecyclerView messages = (RecyclerView) chat.findViewById(R.id.chat_message_lv);
        waitUntil("the sent messages", () -> messages.getAdapter().getItemCount() == 25);
        back();

        ChatActivity again = reopen("Hikers");
        RecyclerView page = (RecyclerView) again.findViewById(R.id.chat_message_lv);
        // The reopened chat loads only the newest 20, messages 6 to 25.
        waitUntil("the newest page", () -> page.getAdapter().getItemCount() == 20);
        assertTrue(shows(page, "message 25"));
        page.scrollToPosition(0);
        settle();
        // The top of that page is message 25 − 20 + 1 = 6.
        assertTrue(shows(page, "message 6"));
        // A pull-down on the refresh layout loads the five older messages, 1 to 5.
        pullDown(again.findViewById(R.id.chat_message_srl));
        waitUntil("the older page", () -> page.getAdapter().getItemCount() == 25);
        page.scrollToPosition(0);
        settle();
        assertTrue(shows(page, "message 1"));

        // A draft stays with its chat: the recent row marks it, another chat starts empty.
        ((EditText) again.findViewById(R.id.chat_message_et)).setText("half a thought");
        back();
        tap(main.findViewById(R.id.tab_btn1));
        // The recent row marks the draft with the "[草稿]" prefix before its text.
        waitUntil("the draft in the recent row", () -> shows(main.findViewById(R.id.message_recent_rv), "[草稿]half a thought"));
        tap(main.findViewById(R.id.tab_btn3));
        tap(main.findViewById(R.id.contacts_btn));
        tap(main.findViewById(R.id.me_helper_layout));
        ChatActivity helper = opened("Me助");
        // The helper chat's input is empty, so the draft was not carried into another chat.
        assertEquals("", ((EditText) helper.findViewById(R.id.chat_message_et)).getText().toString());
        back();
        ChatActivity third = reopen("Hikers");
        assertEquals("half a thought", ((EditText) third.findViewById(R.id.chat_message_et)).getText().toString());
    }

    /**
     * Opens a group through the contacts tab's group list, not through the recent list.
     */
    private ChatActivity reopen(String group) {
        tap(main.findViewById(R.id.tab_btn3));
        tap(main.findViewById(R.id.group_contacts_btn));
        tapText(main.findViewById(R.id.group_list_rv), group);
        return opened(group);
    }
}
