/*
 * Checks the engine's history paging against the server. Bob sends 22 texts to Ann, the test waits
 * until the last one is stored, and page then calls queryHistory and waits on the callback's list
 * through an AtomicReference. Pages are checked for the 20-message cap and for paging before a
 * send time, and again after the newest text is deleted through the engine.
 */
package com.garsavan.app;

import com.garsavan.app.data.repository.MessageRepository;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cube.service.CubeEngine;
import cube.service.message.MessageEntity;
import cube.service.message.MessageService;
import cube.service.message.TextMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Behind the licence check, the older pages of a chat come from the server, 20 at most, and a
 * message deleted through the engine leaves the server's pages too.
 */
public class EngineHistoryTest extends MessagingHost {

    /**
     * Set once the app is open, because page reads it.
     */
    private MessageService messages;

    @Test
    public void pagesOfTwentyFromTheServerWithoutDeletedMessages() throws Exception {
        annAndBob();
        openApp();
        messages = CubeEngine.getInstance().getMessageService();
        List<Long> sent = new ArrayList<>();
        for (int i = 1; i <= 22; i++) {
            sent.add(textFromBob(annCube, "text " + i));
            // The 2 ms pause keeps the send times apart, so paging by time keeps the texts in
            // order.
            Thread.sleep(2);
        }
        // Index 21 is the last of the 22 sends, text 22.
        long last = sent.get(21);
        waitUntil("the texts", () -> MessageRepository.getInstance().queryMessageBySn(last).toBlocking().first() != null);

        // Fifty are asked for but the server gives 20, the newest: text 3 to text 22.
        List<String> newest = page(0, 50);
        assertEquals(20, newest.size());
        assertEquals("text 3", newest.get(0));
        assertEquals("text 22", newest.get(19));
        // Paging before text 3's send time leaves only the two older texts.
        long third = MessageRepository.getInstance().queryMessageBySn(sent.get(2)).toBlocking().first().getSendTime();
        assertEquals(java.util.Arrays.asList("text 1", "text 2"), page(third, 20));

        assertTrue(messages.deleteMessage(last));
        // With text 22 gone, the newest 20 run from text 2 to text 21.
        waitUntil("the delete answered", () -> page(0, 20).get(19).equals("text 21"));
        assertEquals("text 2", page(0, 20).get(0));
    }

    /** The contents of a page of Bob's chat from the server, oldest first. */
    private List<String> page(long before, int max) {
        AtomicReference<List<MessageEntity>> answer = new AtomicReference<>();
        // queryHistory must accept the request; its callback stores the list, which the wait below
        // watches for.
        assertTrue(messages.queryHistory(bobCube, before, max, (conversation, timestamp, count, list) -> answer.set(list)));
        waitUntil("the page", () -> answer.get() != null);
        List<String> texts = new ArrayList<>();
        for (MessageEntity message : answer.get()) {
            // Every message in these pages is one of Bob's texts, so each is cast to TextMessage.
            texts.add(((TextMessage) message).getContent());
        }
        return texts;
    }
}
