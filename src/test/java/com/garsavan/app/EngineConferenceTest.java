package com.garsavan.app;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsavan.app.ui.chat.ChatActivity;
import com.garsavan.app.ui.conference.conference.ConferenceVideoActivity;
import com.garsavan.app.widget.ConferenceFloatView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cubeserver.MessagingCellet;
import server.ConferenceRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * In a conference, behind the licence check: joined from its detail over the engine (SIP to the
 * replacement's conference bridge), the conference screen shows its tabs and the members who joined;
 * a member raises a hand, leaves the screen to the float window, comes back and quits; the presenter,
 * joined by video (the engine's views on the screen), ends the conference.
 */
public class EngineConferenceTest extends EngineConferenceHost {

    /** Bob's own client asks for the conference first, so that he presents it on the engine's side. */
    private Client bobAsks(String group) throws Exception {
        Client other = client(bobCube);
        other.send("CubeSignaling", "query-conference", new JSONObject().put("group", group));
        waitUntil("the conference at Bob's client", () -> other.received("query-conference-ack") != null);
        return other;
    }

    /** Taps an item of the title's quit-or-end menu and confirms it. */
    private void quitOrEnd(ConferenceVideoActivity conference, int item) {
        tap(conference.findViewById(R.id.title_more_btn));
        tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(item));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void aMemberJoinsRaisesAHandLeavesToTheFloatWindowAndQuits() throws Exception {
        String group = arrange(bob, ann);
        Client other = bobAsks(group);
        ConferenceVideoActivity conference = join(group, other, false);
        assertEquals("Weekly", ((TextView) conference.findViewById(R.id.title_name_tv)).getText().toString());
        assertTrue(conference.findViewById(R.id.message_tab_btn).isShown());
        assertFalse(conference.findViewById(R.id.conference_tab_btn).isShown());

        tap(conference.findViewById(R.id.hands_up_tab_btn));
        // Bob, who joined, is notified of it.
        MessagingCellet messaging = cubeTalk.messaging;
        waitUntil("the raised hand heard by Bob", () -> {
            synchronized (cubeTalk) {
                return messaging.messages.values().stream()
                        .filter(m -> m.toString().contains("raise_hands") && m.toString().contains(group))
                        .anyMatch(m -> other.lines.stream().anyMatch(line -> "notify".equals(line.optString("action"))
                                && line.optJSONObject("params").optJSONObject("data").optLong("sn") == m.optLong("sn")));
            }
        });

        back();
        View floating = floating(ConferenceFloatView.class);
        assertTrue(floating.isShown());
        touch(floating);
        ConferenceVideoActivity again = next(ConferenceVideoActivity.class);
        assertFalse(floating.isShown());

        quitOrEnd(again, R.id.quit_conference_tv);
        waitUntil("Ann out of the conference", () -> !joined(group, annCube));
        waitUntil("the bridge's call ended", sip.calls::isEmpty);
        assertTrue(again.isFinishing());
        assertTrue(joined(group, bobCube));
    }

    @Test
    public void thePresenterJoinsByVideoAndEndsTheConference() throws Exception {
        String group = arrange(ann, bob);
        ConferenceVideoActivity conference = join(group, client(bobCube), true);
        assertTrue(conference.findViewById(R.id.conference_tab_btn).isShown());
        // By video: the engine's remote view and her own view are on the screen.
        ViewGroup remote = (ViewGroup) conference.findViewById(R.id.conference_video_layout);
        ViewGroup mine = (ViewGroup) conference.findViewById(R.id.conference_video_myself_layout);
        waitUntil("both video views", () -> remote.getChildCount() > 0 && remote.getChildAt(0).isShown()
                && mine.getChildCount() > 0 && mine.getChildAt(0).isShown());
        // The message tab opens the conference's chat.
        tap(conference.findViewById(R.id.message_tab_btn));
        ChatActivity chat = next(ChatActivity.class);
        waitUntil("the conference's chat", () -> "Weekly".equals(((TextView) chat.findViewById(R.id.chat_title_name_tv)).getText().toString()));
        back();

        quitOrEnd(conference, R.id.over_conference_tv);
        waitUntil("the conference ended", () -> ConferenceRoutes.of(server).conferences.values().iterator().next().state() == 1010);
        waitUntil("the conference screen closing", conference::isFinishing);
        waitUntil("the bridge's call ended", sip.calls::isEmpty);
    }
}
