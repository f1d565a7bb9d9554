package com.garsavan.app;

import org.junit.Test;

/** Behind the licence check, a text Bob sent while the app was closed waits on the server and is there once it opens. */
public class EngineWaitingTest extends MessagingHost {

    @Test
    public void aTextSentWhileTheAppWasClosedArrivesWhenItOpens() throws Exception {
        annAndBob();
        textFromBob(annCube, "while you were away");
        waitUntil("Bob's push answered", () -> bobClient.received("push-ack") != null);

        openApp();
        tap(main.findViewById(R.id.tab_btn1));
        waitUntil("the waiting text", () -> shows(main.findViewById(R.id.message_recent_rv), "while you were away"));
    }
}
