package com.garsavan.app;

import com.garsavan.app.ui.chat.ChatActivity;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Behind the licence check, a text the app sends from a chat reaches the second user. */
public class EngineSendTextTest extends MessagingHost {

    @Test
    public void aTextSentFromTheChatReachesBob() throws Exception {
        annAndBob();
        ChatActivity chat = openBobsChat();
        send(chat, "hi Bob");

        JSONObject message = bobPulls();
        assertEquals("hi Bob", message.getString("content"));
        assertEquals(annCube, message.getJSONObject("from").getString("name"));
        assertEquals(bobCube, message.getJSONObject("to").getString("name"));
    }
}
