package com.garsavan.app;

import android.app.Notification;
import android.view.View;

import com.garsavan.app.ui.chat.ChatActivity;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Behind the licence check, a group's texts reach each other member through the server: Bob's
 * text to the group shows in Ann's group chat, and her reply reaches Bob as a group message; while
 * Ann is in another chat, a group text is notified under the group's name.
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
        assertEquals(hikersCube, reply.getJSONObject("group").getString("name"));
        assertEquals(annCube, reply.getJSONObject("from").getString("name"));
    }

    @Test
    public void aGroupTextWhileInAnotherChatIsNotifiedUnderTheGroupsName() throws Exception {
        annAndBob();
        openBobsChat();
        textFromBob(hikersCube, "hi all");
        waitUntil("the group's notification", () -> notifications().size() == 1);
        assertEquals("Hikers", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Bob：hi all", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
