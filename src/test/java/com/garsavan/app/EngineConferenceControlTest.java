package com.garsavan.app;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garsavan.app.ui.conference.conference.ConferenceVideoActivity;
import com.garsavan.app.ui.conference.control.ConferenceControlActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertFalse;

/**
 * Member control in a conference, behind the licence check: the presenter, on the control screen,
 * gives Bob the floor, mutes him, forbids his video, makes him presenter and kicks him; each change
 * is made on the server and reaches Bob's client.
 */
public class EngineConferenceControlTest extends EngineConferenceHost {

    private String group;

    /** Bob's status in the server's conference. */
    private JSONObject bobStatus() throws Exception {
        return cubeTalk.calls.conferences.get(group).json().getJSONObject("status").getJSONObject(bobCube);
    }

    /** Bob's row on the control screen, laid out: the one row with a menu (Ann's own has none). */
    private View bobRow(RecyclerView members) {
        members.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        members.layout(0, 0, 480, 800);
        for (int i = 0; i < members.getChildCount(); i++) {
            View row = members.getChildAt(i);
            if (row.findViewById(R.id.more_iv).getVisibility() == View.VISIBLE) {
                return row;
            }
        }
        throw new AssertionError("no row for Bob");
    }

    /** Opens the menu of Bob's row, taps the item and waits for its change on the server. */
    private void control(RecyclerView members, String item, String what, Callable<Boolean> done) {
        tap(bobRow(members).findViewById(R.id.more_iv));
        tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item));
        waitUntil(what, done);
    }

    @Test
    public void thePresenterControlsAnotherMember() throws Exception {
        group = arrange(ann, bob);
        Client other = client(bobCube);
        ConferenceVideoActivity conference = join(group, other, false);
        tap(conference.findViewById(R.id.conference_tab_btn));
        ConferenceControlActivity control = next(ConferenceControlActivity.class);
        RecyclerView members = (RecyclerView) control.findViewById(R.id.conference_member_rv);

        tap(bobRow(members).findViewById(R.id.speaker_iv));
        waitUntil("Bob holding the floor", () -> bobStatus().optBoolean("hasFloor"));
        control(members, "禁言", "Bob muted", () -> !bobStatus().optBoolean("canSpeak", true));
        control(members, "禁视", "Bob's video forbidden", () -> !bobStatus().optBoolean("canWatch", true));
        control(members, "设为主持人", "Bob presenter", () -> cubeTalk.calls.conferences.get(group).json().getJSONArray("presenters").toString().contains(bobCube));
        control(members, "踢出会议", "Bob kicked", () -> bobStatus().optBoolean("kicked"));
        waitUntil("the kick at Bob's client", () -> other.received("conference") != null
                && "kick".equals(other.received("conference").optString("cmd")));
        assertFalse(bobStatus().optBoolean("joined"));
    }
}
