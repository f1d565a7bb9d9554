package com.garsavan.app;

import android.content.DialogInterface;
import android.hardware.Camera;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.chat.ChatActivity;
import com.garsavan.app.ui.conference.conference.ConferenceVideoActivity;
import com.garsavan.app.ui.conference.detail.ConferenceDetailActivity;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import cube.service.CubeEngine;
import cube.service.RegistrationState;
import server.ConferenceRoutes;

import static org.junit.Assert.assertTrue;

/** What the in-conference tests share: Ann signed in behind the licence check, a conference, and her join. */
public abstract class EngineConferenceHost extends ChatHost {

    protected JsonObject ann, bob;
    protected String annCube, bobCube;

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
    protected String arrange(JsonObject founder, JsonObject other) throws Exception {
        long id = post("/v2/conference/create", "token", founder.get("token").getAsString(), "subject", "Weekly", "password", "",
                "startTime", String.valueOf(System.currentTimeMillis() - 60000), "howLong", "60",
                "members", "[" + other.getAsJsonObject("tenant").get("id").getAsLong() + "]", "attachments", "[]")
                .getAsJsonObject("data").get("conferenceId").getAsLong();
        return ConferenceRoutes.of(server).conferences.get(id).cube;
    }

    /**
     * Ann opens the conference's detail from Me助's notice of it (its recent row, then the notice in
     * its chat) and joins, by voice (a tap) or by video (a long press, then the video choice); Bob's
     * own client joins after her, and the strip shows both.
     */
    protected ConferenceVideoActivity join(String group, Client bobClient, boolean video) throws Exception {
        tap(main.findViewById(R.id.tab_btn1));
        View recent = main.findViewById(R.id.message_recent_rv);
        waitUntil("Me助's notice", () -> shows(recent, "您有一个会议"));
        tapText(recent, "您有一个会议");
        ChatActivity helper = opened("Me助");
        waitUntil("the notice in the chat", () -> helper.findViewById(R.id.chat_content_tv) != null);
        tap(helper.findViewById(R.id.chat_content_tv));
        ConferenceDetailActivity detail = next(ConferenceDetailActivity.class);
        View join = detail.findViewById(R.id.join_conference_layout);
        waitUntil("the join button", join::isShown);
        if (video) {
            // The device has a front camera.
            Camera.CameraInfo front = new Camera.CameraInfo();
            front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(0, front);
            join.performLongClick();
            tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        } else {
            tap(join);
        }
        // The bridge answers Ann's call only once her conference screen is open and has loaded the
        // conference (the test holds the replacement's lock meanwhile), as a bridge slow to answer
        // would: the engine's sleeps run the looper's clock ahead, so an answer at once would connect
        // the call before the screen could hear it. Her invite leaves from a looper task, so none
        // leaves while this loop waits.
        long deadline = System.currentTimeMillis() + 20000;
        while (sip.registered.isEmpty()) {
            assertTrue("timed out waiting for Ann's SIP registration", System.currentTimeMillis() < deadline);
            Thread.sleep(5);
        }
        ConferenceVideoActivity conference;
        synchronized (cubeTalk) {
            conference = next(ConferenceVideoActivity.class);
            TextView title = (TextView) conference.findViewById(R.id.title_name_tv);
            waitUntil("the conference loaded", () -> "Weekly".equals(title.getText().toString()));
        }
        waitUntil("Ann in the conference", () -> joined(group, annCube));
        bobClient.send("CubeSignaling", "conference", new JSONObject().put("request", new JSONObject().put("cmd", "join")
                .put("group", group).put("member", bobCube).put("video", false)));
        RecyclerView members = (RecyclerView) conference.findViewById(R.id.conference_member_rv);
        waitUntil("both members in the strip", () -> members.getAdapter().getItemCount() == 2);
        return conference;
    }

    protected boolean joined(String group, String cube) throws Exception {
        JSONObject status = cubeTalk.calls.conferences.get(group).json().getJSONObject("status").optJSONObject(cube);
        return status != null && status.optBoolean("joined");
    }
}
