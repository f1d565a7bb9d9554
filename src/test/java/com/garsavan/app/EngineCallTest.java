/*
 * Places and takes one-to-one calls between the app's signed-in user and a second user whose side
 * is a scripted signaling client. Each test first calls signedIn, which signs both users up but
 * signs only ann in and waits for the engine's registration. The tests cover an outgoing voice
 * call, an incoming call answered and then refused, an answered video call, and a video call from
 * a receive-only caller switched to voice. ann and bob hold the two users' cube ids. The caller
 * field is set by videoCallAnswered and read afterwards by its test.
 */
package com.garsavan.app;

import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;

import com.garsavan.app.data.model.ChatType;
import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.call.CallActivity;
import com.garsavan.app.ui.chat.ChatActivity;
import com.garsavan.app.widget.CallFloatView;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

import cube.service.CubeEngine;
import cube.service.media.MediaService;
import cube.service.RegistrationState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Behind the licence check: a voice call between the app's user and a second user, each way,
 * relayed by the engine's servers' replacement.
 */
public class EngineCallTest extends EngineHost {

    /**
     * A minimal SDP with a single opus audio section. bob sends it as both his answer and his
     * invite, and videoCallAnswered appends a video section to it.
     */
    private static final String OFFER = "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=rtpmap:111 opus/48000/2\r\n";

    /**
     * Cube ids, the ids used in signaling fields such as caller and callee, read from the server's
     * user records in signedIn.
     */
    private String ann, bob;
    /** bob's connection in videoCallAnswered. */
    private Client caller;

    /**
     * Runs licencePassed before any sign-up, and returns only after the engine reports
     * RegistrationSucceed, so a test can place or receive a call at once.
     */
    private MainActivity signedIn() throws Exception {
        licencePassed();
        // The tenant id in the sign-up response keys server.users, and that record's cube field is
        // the signaling id.
        ann = server.users.get(signUp("ann@garsavan.test", "secret1").getAsJsonObject("tenant").get("id").getAsLong()).cube;
        bob = server.users.get(signUp("bob@garsavan.test", "secret1").getAsJsonObject("tenant").get("id").getAsLong()).cube;
        // The password goes as the md5 of its clear text. The data object of ann's sign-in is
        // remembered, so after launch the test expects MainActivity as the next screen.
        rememberSession(post("/auth/signin", "email", "ann@garsavan.test", "pwd", md5("secret1")).getAsJsonObject("data"));
        launch();
        MainActivity main = next(MainActivity.class);
        waitUntil("the registration", () -> CubeEngine.getInstance().getSession().getRegistrationState() == RegistrationState.RegistrationSucceed);
        return main;
    }

    @Test
    public void voiceCallFromTheChatRingsTheOtherUserWhoAnswers() throws Exception {
        MainActivity main = signedIn();
        // received(name) stays null until a message of that name reaches bob, and every waitUntil
        // below polls on that.
        Client other = client(bob);
        ChatActivity.start(main, bob, ChatType.SINGLE_CHAT.type);
        ChatActivity chat = next(ChatActivity.class);

        tap(chat.findViewById(R.id.chat_title_audio_btn));
        CallActivity call = next(CallActivity.class);
        // The invite must name ann as caller and carry audio but no video, which is what makes it
        // a voice call.
        waitUntil("the invite at the second user", () -> other.received("invite") != null);
        JSONObject invite = other.received("invite");
        assertEquals(ann, invite.getString("caller"));
        assertTrue(invite.getString("sdp").contains("m=audio"));
        assertFalse(invite.getString("sdp").contains("m=video"));

        // The call counts as connected once the chronometer exists and is shown. The findViewById
        // result is null-checked first because it can be null before that point.
        other.send("CubeSignaling", "answer", new JSONObject().put("caller", ann).put("sdp", OFFER));
        waitUntil("the connected call", () -> call.findViewById(R.id.call_chronometer) != null
                && call.findViewById(R.id.call_chronometer).isShown());
        assertTrue(CubeEngine.getInstance().getSession().isCalling());

        // Speaker on and microphone off reach the engine's media; the call shrinks to its float
        // window, and a touch on it brings the call screen back.
        MediaService media = CubeEngine.getInstance().getMediaService();
        // Each toggle's selected state is checked against the engine's MediaService, so a button
        // that only changed its look would fail.
        tap(call.findViewById(R.id.call_switch_handfree_btn));
        tap(call.findViewById(R.id.call_switch_mute_btn));
        assertTrue(call.findViewById(R.id.call_switch_handfree_btn).isSelected() && media.isSpeakerEnabled());
        assertTrue(call.findViewById(R.id.call_switch_mute_btn).isSelected() && !media.isAudioEnabled());
        tap(call.findViewById(R.id.call_zoom_btn));
        View floating = floating(CallFloatView.class);
        assertTrue(floating.isShown());
        touch(floating);
        CallActivity again = next(CallActivity.class);
        assertFalse(floating.isShown());
        // Back in front, the call keeps the screen on again.
        Field lock = CallActivity.class.getDeclaredField("mWakeLock");
        lock.setAccessible(true);
        assertTrue(((PowerManager.WakeLock) lock.get(null)).isHeld());

        // Hanging up a connected call sends bye, whose call field is ann's cube id.
        tap(again.findViewById(R.id.call_hand_up_btn));
        waitUntil("the bye at the second user", () -> other.received("bye") != null);
        assertEquals(ann, other.received("bye").getString("call"));
        waitUntil("the call screen closing", again::isFinishing);
        assertFalse(floating.isShown());
        returned();
        View list = chat.findViewById(R.id.chat_message_lv);
        waitUntil("the call's record in the chat", () -> {
            // The list is measured and laid out by hand at 480×800 on every poll, so its adapter
            // rows exist as children before collect walks them for text.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            List<String> texts = new ArrayList<>();
            collect(list, texts);
            // The call's record is matched only by the prefix of its text.
            return texts.stream().anyMatch(t -> t.startsWith("[通话已结束："));
        });
    }

    @Test
    public void incomingCallOpensTheCallScreenToAnswerOrRefuse() throws Exception {
        signedIn();
        Client other = client(bob);
        // An incoming call starts from bob's invite addressed to ann. The app must acknowledge it
        // with state code 200 by the time the call screen is open.
        other.send("CubeSignaling", "invite", new JSONObject().put("callee", ann).put("sdp", OFFER));
        CallActivity incoming = next(CallActivity.class);
        assertEquals(200, other.received("invite-ack").getJSONObject("state").getInt("code"));
        tap(incoming.findViewById(R.id.call_hand_on_btn));
        waitUntil("the answer at the caller", () -> other.received("answer") != null);
        assertEquals(ann, other.received("answer").getString("callee"));
        assertTrue(other.received("answer").getString("sdp").contains("m=audio"));
        waitUntil("the connected call", () -> incoming.findViewById(R.id.call_chronometer) != null
                && incoming.findViewById(R.id.call_chronometer).isShown());

        // bob ends the answered call. settle runs before the second invite so that invite arrives
        // after the first call's closing has been processed.
        other.send("CubeSignaling", "bye", new JSONObject().put("call", ann));
        waitUntil("the call screen closing", incoming::isFinishing);
        settle();

        other.send("CubeSignaling", "invite", new JSONObject().put("callee", ann).put("sdp", OFFER));
        CallActivity again = next(CallActivity.class);
        View refuse = again.findViewById(R.id.call_hand_up_btn);
        // On an unanswered incoming call the hang-up button refuses it, so bob receives cancel
        // rather than bye, and the session is no longer calling.
        tap(refuse);
        waitUntil("the refusal at the caller", () -> other.received("cancel") != null);
        assertEquals(ann, other.received("cancel").getString("call"));
        waitUntil("the call screen closing", again::isFinishing);
        assertFalse(CubeEngine.getInstance().getSession().isCalling());
    }

    @Test
    public void answeredVideoCallShowsTheLocalAndRemoteViews() throws Exception {
        // With no extra attributes bob's video section sends and receives, so both the local and
        // the remote view must appear.
        CallActivity incoming = videoCallAnswered("");
        waitUntil("the answer at the caller", () -> caller.received("answer") != null);
        assertTrue(caller.received("answer").getString("sdp").contains("m=video"));
        waitUntil("the video call", () -> incoming.findViewById(R.id.my_video_layout) != null
                && incoming.findViewById(R.id.my_video_layout).isShown());
        ViewGroup mine = (ViewGroup) incoming.findViewById(R.id.my_video_layout);
        ViewGroup peer = (ViewGroup) incoming.findViewById(R.id.peer_video_layout);
        // The first child of each layout is the view the video is shown in.
        assertTrue(mine.getChildAt(0).isShown());
        assertTrue(peer.getChildAt(0).isShown());
        // Looked up inside the video root layout so that the tap lands on that layout's hang-up
        // button.
        tap(incoming.findViewById(R.id.call_video_root_layout).findViewById(R.id.call_hand_up_btn));
        waitUntil("the call screen closing", incoming::isFinishing);
    }

    @Test
    public void videoCallFromACallerWithoutCameraSwitchesToVoice() throws Exception {
        // The caller has no camera: it offers to receive video only, so no remote video arrives.
        CallActivity incoming = videoCallAnswered("a=recvonly\r\n");
        // With a receive-only offer no remote video arrives. The test waits for the
        // switch-to-voice button, and tapping it must turn video off and show the voice layout
        // while the call stays up.
        waitUntil("the video call", () -> incoming.findViewById(R.id.call_switch_voice_btn) != null
                && incoming.findViewById(R.id.call_switch_voice_btn).isShown());
        tap(incoming.findViewById(R.id.call_switch_voice_btn));
        assertFalse(CubeEngine.getInstance().getMediaService().isVideoEnabled());
        assertTrue(incoming.findViewById(R.id.call_voice_root_layout).isShown());
        assertTrue(CubeEngine.getInstance().getSession().isCalling());
    }

    /**
     * Signed in on a device with a front camera, a video call from bob (his offer's video section
     * ends with videoAttributes) is answered on the call screen it opens.
     */
    private CallActivity videoCallAnswered(String videoAttributes) throws Exception {
        // Registers a front camera with Robolectric's camera shadow before sign-in, so the
        // answering side has a camera to offer video from.
        android.hardware.Camera.CameraInfo front = new android.hardware.Camera.CameraInfo();
        front.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, front);
        signedIn();
        // Kept in the field so the calling test can read bob's answer.
        caller = client(bob);
        caller.send("CubeSignaling", "invite", new JSONObject().put("callee", ann)
                .put("sdp", OFFER + "m=video 9 UDP/TLS/RTP/SAVPF 100\r\na=rtpmap:100 VP8/90000\r\n" + videoAttributes));
        CallActivity incoming = next(CallActivity.class);
        tap(incoming.findViewById(R.id.call_hand_on_btn));
        return incoming;
    }
}
