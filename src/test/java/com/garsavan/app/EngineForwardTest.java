/*
 * Runs a forward two ways. The first test does it through the UI: a long press on Bob's text, the
 * popup's forward entry, the group tab of the forward screen, then the confirm. Bob's pull must
 * then return the copy with Ann as sender and Hikers as the group, and after backing out, Ann's
 * recent list must show it. The second test calls the engine's forwardMessage directly with twelve
 * receivers and counts what the server stored.
 */
package com.garsavan.app;

import android.view.View;

import com.garsavan.app.data.repository.MessageRepository;
import com.garsavan.app.ui.chat.ChatActivity;
import com.garsavan.app.ui.chat.forward.ForwardMessageActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import cube.service.CubeEngine;
import cubeserver.MessagingCellet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Behind the licence check, Ann forwards Bob's text to a group through the server: the group's
 * other member hears the copy, and Ann's copy is stored and shows in the group's recent row. The
 * engine forwards to 10 receivers at most.
 */
public class EngineForwardTest extends MessagingHost {

    @Test
    public void aForwardedTextReachesTheGroup() throws Exception {
        annAndBob();
        ChatActivity chat = openBobsChat();
        View messages = chat.findViewById(R.id.chat_message_lv);
        textFromBob(annCube, "see you at 6");
        waitUntil("Bob's text", () -> shows(messages, "see you at 6"));

        pressText(messages, "see you at 6");
        // The popup's content view holds the menu entries as text, so the forward entry is found
        // by its label.
        tapText(shadowOf(app).getLatestPopupWindow().getContentView(), "转发");
        ForwardMessageActivity forward = next(ForwardMessageActivity.class);
        tap(forward.findViewById(R.id.group_contacts_btn));
        View pager = forward.findViewById(R.id.view_pager);
        waitUntil("the groups", () -> shows(pager, "Hikers"));
        tapText(pager, "Hikers");
        tap(forward.findViewById(R.id.title_more_btn));
        confirm();

        // Bob is the group's other member, so his pull holds the forwarded copy.
        JSONObject copy = bobPulls();
        assertEquals("see you at 6", copy.getString("content"));
        assertEquals(annCube, copy.getJSONObject("from").getString("name"));
        assertEquals(hikersCube, copy.getJSONObject("group").getString("name"));

        // One return and three back presses lead back to the main screen, where the recent list
        // can be checked.
        returned();
        back();
        back();
        back();
        tap(main.findViewById(R.id.tab_btn1));
        waitUntil("the group's recent row", () -> shows(main.findViewById(R.id.message_recent_rv), "Ann: see you at 6"));
    }

    @Test
    public void theEngineForwardsToTenReceiversAtMost() throws Exception {
        annAndBob();
        openApp();
        // textFromBob returns the sn that the forward below refers to.
        long sn = textFromBob(annCube, "pass it on");
        waitUntil("Bob's text", () -> MessageRepository.getInstance().queryMessageBySn(sn).toBlocking().first() != null);
        // Bob plus eleven made-up cubes, 90001 to 900011, for twelve receivers in all.
        List<String> twelve = new ArrayList<>();
        twelve.add(bobCube);
        for (int i = 1; i <= 11; i++) {
            twelve.add("9000" + i);
        }
        MessagingCellet cellet = (MessagingCellet) cubeTalk.http.messages;
        // The call reports success even with more than ten receivers.
        assertTrue(CubeEngine.getInstance().getMessageService().forwardMessage(twelve, sn));
        assertEquals("pass it on", bobPulls().getString("content"));
        // One stored message is Bob's original and ten are forwarded copies, so two of the twelve
        // receivers get none; the list is read while cubeTalk's monitor is held.
        synchronized (cubeTalk) {
            assertEquals(1 + 10, cellet.messages.size());
        }
    }
}
