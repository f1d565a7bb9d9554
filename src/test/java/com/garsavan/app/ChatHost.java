package com.garsavan.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.chat.ChatActivity;
import com.garsavan.app.ui.chat.group.detail.GroupDetailActivity;
import com.garsavan.app.ui.fileupload.FileUploadActivity;
import com.garsavan.app.ui.user.freinddetail.FriendDetailActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import server.ApiServer;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/**
 * The chat and group tests' users, groups and ways to find what a screen shows, on a phone tall
 * enough for the placeholder layouts to leave room for the lists.
 */
@Config(qualifiers = "w400dp-h1000dp")
public abstract class ChatHost extends EngineHost {

    /** The main screen the app opened. */
    protected MainActivity main;

    /** A signed-up user's id. */
    protected static long id(JsonObject user) {
        return user.getAsJsonObject("tenant").get("id").getAsLong();
    }

    protected static String token(JsonObject user) {
        return user.get("token").getAsString();
    }

    /** A user signed up under a name (set as the user's own client would). */
    protected JsonObject named(String email, String name) throws Exception {
        JsonObject user = signUp(email, "secret1");
        assertEquals(200, post("/tenant/update", "token", token(user), "id", String.valueOf(id(user)), "name", name).get("state").getAsInt());
        user.getAsJsonObject("tenant").addProperty("name", name);
        return user;
    }

    /** Taps the positive button of the dialog the app shows. */
    protected void confirm() {
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        settle();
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

    /** The user opens the app signed in, then the group's chat from the contacts tab's group list. */
    protected ChatActivity openGroupChat(JsonObject user, String name) {
        rememberSession(user);
        launch();
        main = next(MainActivity.class);
        tap(main.findViewById(R.id.tab_btn3));
        tap(main.findViewById(R.id.group_contacts_btn));
        View list = main.findViewById(R.id.group_list_rv);
        waitUntil("the groups", () -> shows(list, name));
        tapText(list, name);
        return opened(name);
    }

    /** The user opens the peer's chat: the peer's card in the group's member grid, the detail, then "send message". */
    protected ChatActivity openPeerChat(JsonObject user, String group, String peer) {
        tap(openGroupChat(user, group).findViewById(R.id.chat_title_content_layout));
        GroupDetailActivity detail = next(GroupDetailActivity.class);
        GridView grid = (GridView) detail.findViewById(R.id.members_gv);
        waitUntil("the members", () -> shows(grid, peer));
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (shows(grid.getChildAt(i), peer)) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        settle();
        FriendDetailActivity friend = next(FriendDetailActivity.class);
        // "Send message" acts once the peer's details have come.
        waitUntil("the friend", () -> friend.findViewById(R.id.send_message_rlayout).isShown()
                && peer.equals(((TextView) friend.findViewById(R.id.username_tv)).getText().toString()));
        tap(friend.findViewById(R.id.send_message_rlayout));
        return opened(peer);
    }

    /** The chat the app opens, once its title shows. */
    protected ChatActivity opened(String title) {
        ChatActivity chat = next(ChatActivity.class);
        waitUntil("the chat's title", () -> title.equals(((TextView) chat.findViewById(R.id.chat_title_name_tv)).getText().toString()));
        return chat;
    }

    /** Types the text into the chat's input and taps send. */
    protected void send(ChatActivity chat, String text) {
        EditText input = (EditText) chat.findViewById(R.id.chat_message_et);
        input.setText(text);
        tap(chat.findViewById(R.id.chat_send_btn));
    }

    /** Picks the named file of the device's storage through the chat's file button and sends it. */
    protected void sendFile(ChatActivity chat, String name) {
        tap(chat.findViewById(R.id.chat_more_btn));
        tap(chat.findViewById(R.id.chat_file_btn));
        FileUploadActivity upload = next(FileUploadActivity.class);
        waitUntil("the local files", () -> shows(upload.getWindow().getDecorView(), name));
        tapText(upload.getWindow().getDecorView(), name);
        tap(upload.findViewById(R.id.send_btn));
    }

    /** Drags a finger down the view from its top, as a user pulls a list for more. */
    protected static void pullDown(View view) {
        float x = view.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, x, 10);
        for (int i = 1; i <= 20; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            touch(view, down, MotionEvent.ACTION_MOVE, x, 10 + i * 40);
        }
        touch(view, down, MotionEvent.ACTION_UP, x, 810);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The spinner's view animation tells its end when a frame is drawn, which Robolectric does not do.
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            if (child.getClass().getSimpleName().equals("CircleImageView")) {
                try {
                    java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
                    end.setAccessible(true);
                    end.invoke(child);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static void touch(View view, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The message row (the list's child) that shows the text. */
    protected static View bubble(ChatActivity chat, String text) {
        View view = shown(chat.findViewById(R.id.chat_message_lv), text);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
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
