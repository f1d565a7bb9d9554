package com.garsavan.app;

import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.chat.ChatActivity;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import cube.service.CubeEngine;
import cube.service.RegistrationState;

/**
 * The message tries behind the licence check: Ann, the app's user, opens the app signed in and
 * registers with the engine's servers' replacement; Bob is logged in as another
 * client of it and talks as his engine would.
 */
public abstract class MessagingHost extends ChatHost {

    protected JsonObject ann, bob;
    protected String annCube, bobCube;
    protected Client bobClient;
    private long serial = System.currentTimeMillis();

    /** Ann and Bob signed up and friends; the app opens as Ann and registers; Bob logs in. */
    protected void annAndBob() throws Exception {
        licencePassed();
        ann = named("ann@garsavan.test", "Ann");
        bob = named("bob@garsavan.test", "Bob");
        annCube = server.users.get(id(ann)).cube;
        bobCube = server.users.get(id(bob)).cube;
        friends(bob);
        rememberSession(ann);
        launch();
        main = next(MainActivity.class);
        waitUntil("the registration", () -> CubeEngine.getInstance().getSession().getRegistrationState() == RegistrationState.RegistrationSucceed);
        bobClient = client(bobCube);
    }

    /** Bob pushes a text to the receiver (Ann or a group id) as his engine would; answers its serial. */
    protected long textFromBob(String to, String text) throws Exception {
        long sn = ++serial;
        JSONObject data = new JSONObject().put("type", "text").put("sn", sn).put("content", text)
                .put("from", new JSONObject().put("name", bobCube).put("displayName", "Bob"))
                .put("to", new JSONObject().put("name", to))
                .put("time", new JSONObject().put("send", System.currentTimeMillis()));
        if (to.startsWith("g")) {
            data.put("group", to);
        }
        bobClient.send("CubeMessaging", "push", new JSONObject().put("data", data));
        return sn;
    }

    /** Ann opens Bob's chat, met in a group: his card in its member grid, his detail, "send message". */
    protected ChatActivity openBobsChat() throws Exception {
        createGroup(bob, "Hikers", ann);
        return openPeerChat(ann, "Hikers", "Bob");
    }
}
