package com.garsavan.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import server.ApiServer;

import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The chat and group tests' users, groups and ways to find what a screen shows, on a phone tall
 * enough for the placeholder layouts to leave room for the lists.
 */
@Config(qualifiers = "w400dp-h1000dp")
public abstract class ChatHost extends AppHost {

    /** A signed-up user's id. */
    protected static long id(JsonObject user) {
        return user.getAsJsonObject("tenant").get("id").getAsLong();
    }

    protected static String token(JsonObject user) {
        return user.get("token").getAsString();
    }

    /** Creates a group on the server as the founder's own client would; answers the group. */
    protected JsonObject createGroup(JsonObject founder, String name, JsonObject... members) throws Exception {
        JsonArray ids = new JsonArray();
        for (JsonObject member : members) {
            ids.add(id(member));
        }
        JsonObject answer = post("/group/create", "token", token(founder), "members", ids.toString(), "name", name);
        assertEquals(200, answer.get("state").getAsInt());
        return answer.getAsJsonObject("data");
    }

    /** The group as the server holds it now, seen by the user. */
    protected JsonObject group(JsonObject viewer, long groupId) throws Exception {
        return post("/group/detail", "token", token(viewer), "id", String.valueOf(groupId)).getAsJsonObject("data");
    }

    /**
     * The user's friends, as the contacts endpoint answers them (the contacts' own endpoints are
     * another area's; this answers the list those endpoints keep).
     */
    protected void friends(JsonObject... users) {
        server.route("/contacts/info", r -> {
            JsonArray contacts = new JsonArray();
            for (JsonObject user : users) {
                JsonObject tenant = server.tenant(server.users.get(id(user)), null);
                tenant.addProperty("isFriend", true);
                contacts.add(tenant);
            }
            JsonObject data = new JsonObject();
            data.addProperty("total", contacts.size());
            data.addProperty("count", contacts.size());
            data.add("contacts", contacts);
            return ApiServer.answer(200, data);
        });
    }

    /** The shown view whose text is the given one; fails when none or several are shown. */
    protected static TextView shown(View root, String text) {
        List<TextView> found = new ArrayList<>();
        find(root, text, found);
        assertEquals("views showing \"" + text + "\"", 1, found.size());
        return found.get(0);
    }

    protected static TextView shown(Activity activity, String text) {
        return shown(activity.getWindow().getDecorView(), text);
    }

    protected static boolean shows(View root, String text) {
        List<TextView> found = new ArrayList<>();
        find(root, text, found);
        return !found.isEmpty();
    }

    private static void find(View view, String text, List<TextView> found) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    /** Taps the row or button that shows the text, as a finger on the text would. */
    protected void tapText(View root, String text) {
        View view = shown(root, text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    /** Long-presses the row that shows the text. */
    protected void pressText(View root, String text) {
        View view = shown(root, text);
        while (!view.isLongClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performLongClick();
        settle();
    }
}
