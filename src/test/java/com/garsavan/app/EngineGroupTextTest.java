package com.garsavan.app;

import android.view.View;

import com.garsavan.app.ui.chat.ChatActivity;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Behind the licence check, a group's texts reach each other member through the server: Bob's
 * text to the group shows in Ann's group chat, and her reply reaches Bob as a group message.
 */
public class EngineGroupTextTest extends MessagingHost {

    @Test
    public void textsToTheGroupReachItsOtherMember() throws Exception {
        annAndBob();
        hikers();
        ChatActivity group = openGroupChat(ann, "Hikers");
        registered();
        View messages = group.findViewById(R.id.chat_message_lv);
        textFromBob(hikersCube, "hi all");
        waitUntil("Bob's group text", () -> shows(messages, "hi all"));

        send(group, "hi Bob");
        JSONObject reply = bobPulls();
        assertEquals("hi Bob", reply.getString("content"));
        assertEquals(hikersCube, reply.getString("group"));
        assertEquals(annCube, reply.getJSONObject("from").getString("name"));
    }
}
