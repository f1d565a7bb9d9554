package com.garsavan.app;

import android.view.View;

import com.garsavan.app.ui.chat.ChatActivity;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Behind the licence check, a recall goes through the server: Ann recalls her text and Bob hears
 * it; Bob recalls his and Ann's chat shows it recalled.
 */
public class EngineRecallTest extends MessagingHost {

    @Test
    public void eachSideRecallsItsOwnText() throws Exception {
        annAndBob();
        ChatActivity chat = openBobsChat();
        View messages = chat.findViewById(R.id.chat_message_lv);
        send(chat, "oops");
        long sn = bobPulls().getLong("sn");

        waitUntil("the sent bubble", () -> shows(messages, "oops"));
        pressText(messages, "oops");
        tapText(shadowOf(app).getLatestPopupWindow().getContentView(), "撤回");
        waitUntil("the recall shown", () -> shows(messages, "你撤回了一条消息"));
        waitUntil("Bob hears the recall", () -> bobClient.received("recall") != null);
        assertEquals(sn, bobClient.received("recall").getJSONObject("data").getLong("sn"));

        long his = textFromBob(annCube, "my mistake");
        waitUntil("Bob's text", () -> shows(messages, "my mistake"));
        bobClient.send("CubeMessaging", "recall", new JSONObject().put("data", new JSONObject().put("sn", his)));
        waitUntil("Bob's recall shown", () -> shows(messages, "“Bob” 撤回了一条消息") && !shows(messages, "my mistake"));
    }
}
