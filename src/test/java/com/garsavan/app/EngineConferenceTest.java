package com.garsavan.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.conference.conference.ConferenceVideoActivity;
import com.garsavan.app.ui.conference.detail.ConferenceDetailActivity;
import com.garsavan.app.widget.ConferenceFloatView;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import cube.service.CubeEngine;
import cube.service.RegistrationState;
import cubeserver.MessagingCellet;
import server.ConferenceRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * In a conference, behind the licence check: joined from its detail over the engine (SIP to the
 * replacement's conference bridge), the conference screen shows its tabs and the members who joined;
 * a member raises a hand, leaves the screen to the float window, comes back and quits; the presenter
 * ends the conference.
 */
public class EngineConferenceTest extends EngineHost {

    private JsonObject ann, bob;
    private String annCube, bobCube;
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        licencePassed();
        bob = signUp("bob@garsavan.test", "secret2");
        ann = signUp("ann@garsavan.test", "secret1");
        annCube = ann.getAsJsonObject("tenant").get("cube").getAsString();
        bobCube = bob.getAsJsonObject("tenant").get("cube").getAsString();
        rememberSession(ann);
        launch();
        main = next(MainActivity.class);
        waitUntil("the registration", () -> CubeEngine.getInstance().getSession().getRegistrationState() == RegistrationState.RegistrationSucceed);
    }

    /** The founder arranges a conference that began a minute ago, with the other user; answers its cube id. */
    private String arrange(JsonObject founder, JsonObject other) throws Exception {
        long id = post("/v2/conference/create", "token", founder.get("token").getAsString(), "subject", "Weekly", "password", "",
                "startTime", String.valueOf(System.currentTimeMillis() - 60000), "howLong", "60",
                "members", "[" + other.getAsJsonObject("tenant").get("id").getAsLong() + "]", "attachments", "[]")
                .getAsJsonObject("data").get("conferenceId").getAsLong();
        return ConferenceRoutes.of(server).conferences.get(id).cube;
    }

    /** Ann joins from the conference's detail; Bob's own client joins after her, and the strip shows both. */
    private ConferenceVideoActivity join(String group, Client bobClient) throws Exception {
        ConferenceDetailActivity.start(main, ConferenceRoutes.of(server).conferences.values().iterator().next().id, 1);
        ConferenceDetailActivity detail = next(ConferenceDetailActivity.class);
        View join = detail.findViewById(R.id.join_conference_layout);
        waitUntil("the join button", join::isShown);
        tap(join);
        // The bridge holds Ann's call until her conference screen is open, as a bridge slow to answer
        // would: the engine's sleeps run the looper's clock ahead, so an answer at once would connect
        // the call before the screen could hear it. Her call waits for the looper, which runs only here.
        long deadline = System.currentTimeMillis() + 20000;
        while (sip.registered.isEmpty()) {
            assertTrue("timed out waiting for Ann's SIP registration", System.currentTimeMillis() < deadline);
            Thread.sleep(5);
        }
        ConferenceVideoActivity conference;
        synchronized (cubeTalk) {
            conference = next(ConferenceVideoActivity.class);
        }
        waitUntil("Ann in the conference", () -> joined(group, annCube));
        bobClient.send("CubeSignaling", "conference", new JSONObject().put("request", new JSONObject().put("cmd", "join")
                .put("group", group).put("member", bobCube).put("video", false)));
        RecyclerView members = (RecyclerView) conference.findViewById(R.id.conference_member_rv);
        waitUntil("both members in the strip", () -> members.getAdapter().getItemCount() == 2);
        return conference;
    }

    /** Bob's own client asks for the conference first, so that he presents it on the engine's side. */
    private Client bobAsks(String group) throws Exception {
        Client other = client(bobCube);
        other.send("CubeSignaling", "query-conference", new JSONObject().put("group", group));
        waitUntil("the conference at Bob's client", () -> other.received("query-conference-ack") != null);
        return other;
    }

    private boolean joined(String group, String cube) throws Exception {
        JSONObject status = cubeTalk.calls.conferences.get(group).json().getJSONObject("status").optJSONObject(cube);
        return status != null && status.optBoolean("joined");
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
        ConferenceVideoActivity conference = join(group, other);
        assertEquals("Weekly", ((TextView) conference.findViewById(R.id.title_name_tv)).getText().toString());
        assertTrue(conference.findViewById(R.id.message_tab_btn).isShown());
        assertFalse(conference.findViewById(R.id.conference_tab_btn).isShown());

        tap(conference.findViewById(R.id.hands_up_tab_btn));
        MessagingCellet messaging = (MessagingCellet) cubeTalk.http.messages;
        waitUntil("the raised hand at the server", () -> messaging.messages.values().stream()
                .anyMatch(m -> m.toString().contains("raise_hands") && m.toString().contains(group)));

        back();
        View floating = null;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            floating = view instanceof ConferenceFloatView ? view : floating;
        }
        assertTrue(floating.isShown());
        long now = SystemClock.uptimeMillis();
        floating.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        floating.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        ConferenceVideoActivity again = next(ConferenceVideoActivity.class);
        assertFalse(floating.isShown());

        quitOrEnd(again, R.id.quit_conference_tv);
        waitUntil("Ann out of the conference", () -> !joined(group, annCube));
        waitUntil("the bridge's call ended", sip.calls::isEmpty);
        assertTrue(again.isFinishing());
        assertTrue(joined(group, bobCube));
    }

    @Test
    public void thePresenterEndsTheConference() throws Exception {
        String group = arrange(ann, bob);
        Client other = client(bobCube);
        other.send("CubeSignaling", "query-conference", new JSONObject().put("group", group));
        ConferenceVideoActivity conference = join(group, other);
        assertTrue(conference.findViewById(R.id.conference_tab_btn).isShown());

        quitOrEnd(conference, R.id.over_conference_tv);
        waitUntil("the conference ended", () -> ConferenceRoutes.of(server).conferences.values().iterator().next().state() == 1010);
        waitUntil("the conference screen closing", conference::isFinishing);
        waitUntil("the bridge's call ended", sip.calls::isEmpty);
    }
}
