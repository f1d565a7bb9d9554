package com.garsavan.app;

import android.app.Notification;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** Behind the licence check, texts Bob sent while the app was closed wait on the server and are there, each counted, once it opens. */
public class EngineWaitingTest extends MessagingHost {

    @Test
    public void textsSentWhileTheAppWasClosedArriveCountedWhenItOpens() throws Exception {
        annAndBob();
        for (int i = 1; i <= 25; i++) {
            textFromBob(annCube, "while you were away " + i);
        }
        waitUntil("Bob's pushes answered", () -> bobClient.lines.stream().filter(l -> "push-ack".equals(l.optString("action"))).count() == 25);

        openApp();
        tap(main.findViewById(R.id.tab_btn1));
        // They arrive together; each one's count follows the previous one's.
        waitUntil("the waiting texts, each counted", () -> shows(main.findViewById(R.id.message_recent_rv), "while you were away 25")
                && SocialHost.badges(main).equals(Collections.singletonList("25")));
        assertEquals(1, notifications().size());
        assertEquals("[25条]while you were away 25", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
