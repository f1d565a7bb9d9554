package com.garsavan.app;

import com.garsavan.app.data.model.databasemodel.TbMessage;
import com.garsavan.app.data.repository.MessageRepository;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Behind the licence check, a text from the second user reaches the app: stored, and shown in the recent list. */
public class EngineReceiveTextTest extends MessagingHost {

    @Test
    public void aTextFromBobIsStoredAndShownInTheRecentList() throws Exception {
        annAndBob();
        openApp();
        long sn = textFromBob(annCube, "hello Ann");
        waitUntil("Bob's push answered", () -> bobClient.received("push-ack") != null);
        assertEquals(200, bobClient.received("push-ack").getJSONObject("state").getInt("code"));

        waitUntil("the stored message", () -> MessageRepository.getInstance().queryMessageBySn(sn).toBlocking().first() != null);
        TbMessage stored = MessageRepository.getInstance().queryMessageBySn(sn).toBlocking().first();
        assertEquals("hello Ann", stored.getContent());
        assertEquals(bobCube, stored.getSender());

        tap(main.findViewById(R.id.tab_btn1));
        waitUntil("the recent row", () -> shows(main.findViewById(R.id.message_recent_rv), "hello Ann"));
        shown(main.findViewById(R.id.message_recent_rv), "Bob");
    }
}
