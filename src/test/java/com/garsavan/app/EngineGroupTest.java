/*
 * Covers a group rename pushed from another member: Bob creates Hikers over HTTP with Ann as a
 * member, and his talk client registers it on the engine server under the same cube. Ann starts
 * already signed in, waits for registration, and opens the group list. Then Bob renames the group
 * over HTTP, and his client sends set-grp-dn with the new display name. The list must then show
 * Climbers, and Bob's ack must carry the new name back.
 */
package com.garsavan.app;

import android.view.View;

import com.garsavan.app.ui.MainActivity;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import cube.service.CubeEngine;
import cube.service.RegistrationState;

import static org.junit.Assert.assertEquals;

/**
 * Behind the licence check, a group change the engine's server pushes reaches the app: another
 * member renames the group, CoreService hears set-grp-dn, syncs the group and the group list shows
 * the new name.
 */
@Config(qualifiers = "w400dp-h1000dp")
public class EngineGroupTest extends EngineHost {

    @Test
    public void aRenamePushedByTheServerShowsInTheGroupList() throws Exception {
        licencePassed();
        JsonObject ann = signUp("ann@garsavan.test", "secret1"), bob = signUp("bob@garsavan.test", "secret2");
        String annCube = ann.getAsJsonObject("tenant").get("cube").getAsString();
        String bobCube = bob.getAsJsonObject("tenant").get("cube").getAsString();
        // The members value is a JSON array of tenant ids, here only Ann's, and the cube in the
        // answer names the group in later calls.
        String groupCube = post("/group/create", "token", bob.get("token").getAsString(), "name", "Hikers",
                "members", "[" + ann.getAsJsonObject("tenant").get("id").getAsLong() + "]").getAsJsonObject("data").get("cube").getAsString();
        EngineHost.Client bobsClient = client(bobCube);
        // customId ties the engine's group to the cube the HTTP server gave it, and both Bob's and
        // Ann's cubes are listed as members.
        bobsClient.send("CubeMaster", "create-group", new JSONObject().put("token", "YOUR_CUBE_TOKEN").put("customId", groupCube)
                .put("group", new JSONObject().put("displayName", "Hikers").put("members", new JSONArray().put(bobCube).put(annCube))));
        waitUntil("the group on the server", () -> bobsClient.received("create-group-ack") != null);

        // A remembered session makes the launch open MainActivity without a login.
        rememberSession(ann);
        launch();
        MainActivity main = next(MainActivity.class);
        // Registration must succeed before the group list is opened, so the list is built after
        // the app is connected to the engine.
        waitUntil("the registration", () -> CubeEngine.getInstance().getSession().getRegistrationState() == RegistrationState.RegistrationSucceed);
        tap(main.findViewById(R.id.tab_btn3));
        tap(main.findViewById(R.id.group_contacts_btn));
        View list = main.findViewById(R.id.group_list_rv);
        waitUntil("the group", () -> texts(list).contains("Hikers"));

        // The HTTP rename comes first, so the group sync that set-grp-dn triggers can find the new
        // name on the server.
        assertEquals(200, post("/group/update", "token", bob.get("token").getAsString(), "cube", groupCube, "name", "Climbers").get("state").getAsInt());
        bobsClient.send("CubeMaster", "set-grp-dn", new JSONObject().put("token", "YOUR_CUBE_TOKEN").put("name", groupCube)
                .put("group", new JSONObject().put("name", groupCube).put("displayName", "Climbers")));
        waitUntil("the new name", () -> texts(list).contains("Climbers"));
        assertEquals("Climbers", bobsClient.received("set-grp-dn-ack").getJSONObject("group").getString("displayName"));
    }

    /**
     * Gathers the view's texts through collect into a new list that the waits search by name.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }
}
