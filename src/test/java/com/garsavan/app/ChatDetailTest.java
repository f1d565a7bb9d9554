/*
 * Checks the chat detail of a one-to-one chat reached through a group: the peer's name, pinning,
 * search within the chat, the new-group contact list and clearing the history. Two texts are sent,
 * the search must find only the one that matches, the cleared history must empty the chat's list,
 * and the pinned recent row must show Bob with an empty last message.
 */
package com.garsavan.app;

import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garsavan.app.ui.chat.ChatActivity;
import com.garsavan.app.ui.chat.detail.ChatDetailActivity;
import com.garsavan.app.ui.chat.group.create.GroupCreateActivity;
import com.garsavan.app.ui.chat.search.SearchChatActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A single chat's detail: the peer, a group with them, pin, search this chat, clear its history. */
public class ChatDetailTest extends ChatHost {

    @Test
    public void peerPinSearchNewGroupAndClearHistory() throws Exception {
        JsonObject ann = named("ann@garsavan.test", "Ann"), bob = named("bob@garsavan.test", "Bob");
        friends(bob);
        createGroup(bob, "Hikers", ann);
        // Bob, met in a group: his card in its member grid opens his detail, which opens the chat.
        ChatActivity chat = openPeerChat(ann, "Hikers", "Bob");
        send(chat, "lunch?");
        send(chat, "at noon");
        RecyclerView messages = (RecyclerView) chat.findViewById(R.id.chat_message_lv);
        // The adapter's item count, not the laid-out children, shows that both texts were added.
        waitUntil("the bubbles", () -> messages.getAdapter().getItemCount() == 2);

        tap(chat.findViewById(R.id.chat_title_content_layout));
        ChatDetailActivity detail = next(ChatDetailActivity.class);
        // The detail loads the peer after it opens, so the test waits for the name before tapping.
        waitUntil("the peer", () -> "Bob".equals(((TextView) detail.findViewById(R.id.user_name_tv)).getText().toString()));
        // Pins the chat; the last lines check for the pinned row in the recent list.
        tap(detail.findViewById(R.id.top_chat_sb));

        tap(detail.findViewById(R.id.search_chat_content_layout));
        SearchChatActivity search = next(SearchChatActivity.class);
        EditText key = (EditText) search.findViewById(R.id.search_key_et);
        key.setText("noon");
        // Fires the search action directly, as the keyboard's search key would, after the key is
        // set.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("the found message", () -> shows(search.getWindow().getDecorView(), "at noon"));
        // Only the message that contains the key is listed.
        assertTrue(!shows(search.getWindow().getDecorView(), "lunch?"));
        back();

        tap(detail.findViewById(R.id.add_member_iv));
        GroupCreateActivity create = next(GroupCreateActivity.class);
        // Bob is offered because the contacts route set up by friends(bob) lists him.
        waitUntil("the contacts", () -> shows(create.findViewById(R.id.contacts_rv), "Bob"));
        back();

        tap(detail.findViewById(R.id.clear_message_layout));
        confirm();
        back();
        // The chat's list was kept from before, so after clearing and going back its adapter must
        // hold no items.
        waitUntil("the history cleared", () -> messages.getAdapter().getItemCount() == 0);
        back();
        back();
        // These three backs leave the peer chat, the group detail and the group chat; the friend
        // detail had closed as it opened the chat.
        back();
        tap(main.findViewById(R.id.tab_btn1));
        waitUntil("the pinned row", () -> shows(main.findViewById(R.id.message_recent_rv), "Bob"));
        // The name's parent row holds the content view, and the cleared history leaves it with no
        // last message.
        assertEquals("", ((TextView) ((android.view.View) shown(main.findViewById(R.id.message_recent_rv), "Bob").getParent())
                .findViewById(R.id.content_tv)).getText().toString());
    }
}
