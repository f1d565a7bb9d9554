/*
 * Checks the mention path end to end. Typing "@" in the group chat's input opens the member
 * picker. The picked member is written back into the input as a mention encoded with Bob's tenant
 * cube id, and the sent message shows it as a colored "@Bob ". The recent list then repeats the
 * rendered text after the sender's name.
 */
package com.garsavan.app;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.garsavan.app.ui.chat.ChatActivity;
import com.garsavan.app.ui.chat.group.at.AtActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** "@" in a group chat: the chosen members go into the text, and the sent message highlights their names. */
public class GroupAtTest extends ChatHost {

    @Test
    public void typingAtPicksMembersWhoAreInsertedAndHighlighted() throws Exception {
        JsonObject ann = named("ann@garsavan.test", "Ann");
        JsonObject bob = named("bob@garsavan.test", "Bob");
        createGroup(bob, "Hikers", ann, named("cid@garsavan.test", "Cid"));
        ChatActivity chat = openGroupChat(ann, "Hikers");

        EditText input = (EditText) chat.findViewById(R.id.chat_message_et);
        input.setText("see you ");
        // The caret sits after "see you " (8 characters), so the "@" inserted there goes at index
        // 8, the end of the text.
        input.setSelection(8);
        input.getText().insert(8, "@");
        AtActivity at = next(AtActivity.class);
        // Waiting for Cid makes sure the member list has loaded before Bob is tapped.
        waitUntil("the members", () -> shows(at.findViewById(R.id.conference_member_rv), "Cid"));
        tapText(at.findViewById(R.id.conference_member_rv), "Bob");
        tap(at.findViewById(R.id.title_more_btn));
        // Hands the picker's result to the chat; the assertion below expects the typed "@" to be
        // replaced by the encoded mention.
        returnResult(chat, at);

        String mention = "@{cube:" + bob.getAsJsonObject("tenant").get("cube").getAsString() + ",name:Bob}";
        assertEquals("see you " + mention, input.getText().toString());
        tap(chat.findViewById(R.id.chat_send_btn));
        waitUntil("the bubble", () -> shows(chat.findViewById(R.id.chat_message_lv), "see you @Bob "));
        TextView bubble = shown(chat.findViewById(R.id.chat_message_lv), "see you @Bob ");
        Spanned text = (Spanned) bubble.getText();
        // One span only: the plain "see you " is not colored, and the colored part is "@Bob " with
        // its trailing space.
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals("@Bob ", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());

        // The recent row shows the names too.
        back();
        tap(main.findViewById(R.id.tab_btn1));
        waitUntil("the recent row", () -> shows(main.findViewById(R.id.message_recent_rv), "Ann: see you @Bob "));
    }
}
