package com.garsavan.app;

import android.app.Notification;
import android.view.View;
import android.widget.TextView;

import com.garsavan.app.ui.chat.ChatActivity;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

/**
 * Behind the licence check, Bob's texts while Ann is in another chat are counted in the recent
 * row and the message tab's badge, and notified; opening his chat shows them and clears the
 * count, and a text into the open chat shows at once, with no notification.
 */
public class EngineIncomingTest extends MessagingHost {

    @Test
    public void countedAndNotifiedElsewhereShownAndClearedInTheChat() throws Exception {
        annAndBob();
        createGroup(bob, "Hikers", ann);
        openGroupChat(ann, "Hikers");
        registered();
        textFromBob(annCube, "one");
        waitUntil("the first notification", () -> notifications().size() == 1);
        textFromBob(annCube, "two");
        waitUntil("the notification", () -> notifications().size() == 1
                && notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("two"));
        assertEquals("Bob", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        back();
        tap(main.findViewById(R.id.tab_btn1));
        View recent = main.findViewById(R.id.message_recent_rv);
        waitUntil("Bob's row", () -> shows(recent, "two"));
        assertEquals("2", unread(recent).getText().toString());
        assertEquals(Collections.singletonList("2"), SocialHost.badges(main));

        tapText(recent, "Bob");
        ChatActivity chat = opened("Bob");
        View messages = chat.findViewById(R.id.chat_message_lv);
        waitUntil("the texts", () -> shows(messages, "one") && shows(messages, "two"));
        assertEquals(0, notifications().size());
        textFromBob(annCube, "three");
        waitUntil("the new text in the open chat", () -> shows(messages, "three"));
        assertEquals(0, notifications().size());

        back();
        waitUntil("the count cleared", () -> shows(recent, "three") && !unread(recent).isShown());
        assertEquals(Collections.emptyList(), SocialHost.badges(main));
    }

    private static TextView unread(View recent) {
        View row = shown(recent, "Bob");
        while (row.findViewById(R.id.unread_num_tv) == null) {
            row = (View) row.getParent();
        }
        return (TextView) row.findViewById(R.id.unread_num_tv);
    }
}
