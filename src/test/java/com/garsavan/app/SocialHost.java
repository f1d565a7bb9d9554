package com.garsavan.app;

import android.Manifest;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.contacts.ContactsMainFragment;
import com.garsavan.app.widget.BadgeView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The contacts jobs' common steps: named users, friendships and requests made by the other side. */
public abstract class SocialHost extends AppHost {

    /** A user signed up on the server under a name; answers the signed-in tenant's data. */
    protected JsonObject user(String email, String name) throws Exception {
        JsonObject data = signUp(email, "secret1");
        assertEquals(200, post("/tenant/update", "token", token(data), "id", id(data) + "", "name", name).get("state").getAsInt());
        data.getAsJsonObject("tenant").addProperty("name", name);
        return data;
    }

    /** The user signed in on this device before; opens the app on the main screen. */
    protected MainActivity signedIn(JsonObject data) {
        rememberSession(data);
        launch();
        return next(MainActivity.class);
    }

    /**
     * The local search also asks for the user's groups; these tests' users have none. (The group
     * endpoints belong to the groups' routes; this answers as they do for a user without groups.)
     */
    protected void noGroups() {
        server.route("/group/list", r -> ApiServer.answer(200, new Gson().fromJson("{\"total\":0,\"groups\":[]}", JsonObject.class)));
    }

    /** The phone's address book holds these contacts (name, number, ...); the app may read it. */
    protected void phoneBook(String... nameNumber) {
        PhoneBook.rows.clear();
        for (int i = 0; i < nameNumber.length; i += 2) {
            PhoneBook.rows.add(new String[]{String.valueOf(i / 2 + 1), nameNumber[i], nameNumber[i + 1]});
        }
        Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    /** The phone's address book: one row a number, sorted by name. */
    public static class PhoneBook extends DeviceProvider {
        static final List<String[]> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            List<String[]> sorted = new ArrayList<>(rows);
            sorted.sort((a, b) -> a[1].compareTo(b[1]));
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : sorted) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = projection[i].equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID) ? row[0]
                            : projection[i].equals(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME) ? row[1]
                            : projection[i].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? row[2] : "0";
                }
                cursor.addRow(values);
            }
            return cursor;
        }
    }

    /** The first user asks the second to be friends. */
    protected void ask(JsonObject from, JsonObject to, String message) throws Exception {
        assertEquals(200, post("/contacts/apply", "token", token(from), "id", id(to) + "", "addition", message).get("state").getAsInt());
    }

    /** The two users become friends: the second asks, the first accepts. */
    protected void befriend(JsonObject a, JsonObject b) throws Exception {
        ask(b, a, "hi");
        JsonObject history = post("/contacts/apply_history", "token", token(a)).getAsJsonObject("data");
        String index = history.getAsJsonArray("history").get(0).getAsJsonObject().get("index").getAsString();
        assertEquals(200, post("/contacts/apply_deal", "token", token(a), "index", index, "action", "12").get("state").getAsInt());
    }

    /** Opens the main screen's contacts tab and answers its fragment. */
    protected ContactsMainFragment contactsTab(MainActivity main) {
        tap(main.findViewById(R.id.tab_btn3));
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ContactsMainFragment) {
                return (ContactsMainFragment) fragment;
            }
        }
        throw new AssertionError("no contacts tab");
    }

    /** The rows a list shows now, laid out as on a screen. */
    protected static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The texts of the badges shown on the activity's window. */
    protected static List<String> badges(android.app.Activity activity) {
        List<String> texts = new ArrayList<>();
        badges(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void badges(View view, List<String> texts) {
        if (view instanceof BadgeView && view.isShown()) {
            texts.add(((BadgeView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                badges(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    protected static long id(JsonObject data) {
        return data.getAsJsonObject("tenant").get("id").getAsLong();
    }

    protected static String cube(JsonObject data) {
        return data.getAsJsonObject("tenant").get("cube").getAsString();
    }

    protected static String token(JsonObject data) {
        return data.get("token").getAsString();
    }
}
