package com.garsavan.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.garsavan.app.session.NotificationHelper;
import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.chat.ChatActivity;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.List;

import cube.service.CubeEngine;
import cube.service.RegistrationState;

import static org.robolectric.Shadows.shadowOf;

/**
 * The message tries behind the licence check: Ann is the app's user, who registers with the
 * engine's servers' replacement once the app opens; Bob is logged in as another client of it and
 * talks as his engine would.
 */
public abstract class MessagingHost extends ChatHost {

    protected JsonObject ann, bob;
    protected String annCube, bobCube;
    protected Client bobClient;
    /** The group both are in, once Ann has opened Bob's chat through it. */
    protected String hikersCube;
    private long serial = System.currentTimeMillis();

    /** Ann and Bob signed up, Bob logged in as a client; the app is not open yet. */
    protected void annAndBob() throws Exception {
        strangers();
        friends(bob);
    }

    /** As annAndBob, but the two are not friends: the contacts' own endpoints keep their lists. */
    protected void strangers() throws Exception {
        // A new process makes its notifier on the new application.
        Field instance = NotificationHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        licencePassed();
        ann = named("ann@garsavan.test", "Ann");
        bob = named("bob@garsavan.test", "Bob");
        annCube = server.users.get(id(ann)).cube;
        bobCube = server.users.get(id(bob)).cube;
        bobClient = client(bobCube);
    }

    /** The app opens signed in as Ann and registers. */
    protected void openApp() {
        rememberSession(ann);
        launch();
        main = next(MainActivity.class);
        registered();
    }

    protected void registered() {
        waitUntil("the registration", () -> CubeEngine.getInstance().getSession().getRegistrationState() == RegistrationState.RegistrationSucceed);
    }

    /** Bob pushes a text to the receiver (Ann or a group id) as his engine would; answers its serial. */
    protected long textFromBob(String to, String text) throws Exception {
        return fromBob(to, new JSONObject().put("type", "text").put("content", text));
    }

    /** Bob pushes a friend-request notice (operate add_friend, agree_friend...) to Ann as his app would. */
    protected long noticeFromBob(String operate) throws Exception {
        return fromBob(annCube, new JSONObject().put("type", "custom")
                .put("header", new JSONObject().put("type", "notify").put("operate", operate)));
    }

    private long fromBob(String to, JSONObject data) throws Exception {
        long sn = ++serial;
        data.put("sn", sn)
                .put("from", new JSONObject().put("name", bobCube).put("displayName", "Bob"))
                .put("to", new JSONObject().put("name", to))
                .put("time", new JSONObject().put("send", System.currentTimeMillis()));
        if (to.startsWith("g")) {
            data.put("group", to);
        }
        bobClient.send("CubeMessaging", "push", new JSONObject().put("data", data));
        return sn;
    }

    /** Once Bob is notified, his engine pulls; answers the first message that waited for him. */
    protected JSONObject bobPulls() throws Exception {
        waitUntil("Bob notified", () -> bobClient.received("notify") != null);
        bobClient.send("CubeMessaging", "pull", new JSONObject().put("time", System.currentTimeMillis()));
        waitUntil("Bob's pull", () -> bobClient.received("pull-ack") != null);
        return bobClient.received("pull-ack").getJSONObject("data").getJSONArray("messages").getJSONObject(0);
    }

    /** Bob makes the group Hikers with Ann. */
    protected void hikers() throws Exception {
        hikersCube = createGroup(bob, "Hikers", ann).get("cube").getAsString();
    }

    /** Ann opens the app and Bob's chat, met in Hikers: his card in its member grid, his detail, "send message". */
    protected ChatActivity openBobsChat() throws Exception {
        hikers();
        ChatActivity chat = openPeerChat(ann, "Hikers", "Bob");
        registered();
        return chat;
    }

    /** The notifications the app shows. */
    protected List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
