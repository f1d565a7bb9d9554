/*
 * Drives the contacts tab through the SocialHost helpers. Each test creates users and friendships
 * on the test server. open() builds the tab for the signed-in user and caches its page and
 * RecyclerView, and names() and letters() read the laid-out rows back for the assertions. Both
 * fields are set only by open(), so a test must call it before any helper that reads them. Touches
 * on the side bar are built by hand in touch().
 */
package com.garsavan.app;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garsavan.app.ui.user.freinddetail.FriendDetailActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The friend list: contacts sorted by pinyin letter, the side bar, a tap and a long press. */
public class FriendListTest extends SocialHost {

    /**
     * Set by open(); names(), letters() and the tests read the rows from it.
     */
    private RecyclerView list;
    private View page;

    /**
     * The wait needs at least one named row, so open() only suits a user who has a friend when the
     * tab loads.
     */
    private void open(JsonObject me) {
        page = contactsTab(signedIn(me)).getView();
        list = (RecyclerView) page.findViewById(R.id.contacts_rv);
        waitUntil("the contacts", () -> names().size() > 0);
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void friendsSortByPinyinLetterWithOthersLastAndTheSideBarJumps() throws Exception {
        JsonObject ann = user("ann@garsavan.test", "Ann");
        // Each address is built from the name's hashCode so the five addresses differ. "9Lives"
        // starts with a digit and the two Chinese names sort by pinyin, so the order below mixes
        // Latin and pinyin letters.
        for (String name : new String[]{"Yan", "9Lives", "张三", "李四", "Bob"}) {
            befriend(ann, user(name.hashCode() + "@garsavan.test", name));
        }
        open(ann);
        // Bob, 李四, Yan and 张三 follow the letters B, L, Y and Z; 9Lives falls under #, which comes
        // after Z.
        assertEquals(Arrays.asList("Bob", "李四", "Yan", "张三", "9Lives"), names());
        // letters() keeps only visible headers, so five friends in five sections give five
        // letters.
        assertEquals(Arrays.asList("B", "L", "Y", "Z", "#"), letters());
        assertEquals("5位Me友", ((TextView) page.findViewById(R.id.footer_tv)).getText().toString());
        // Back to the screen's own layout, where the list shows only its first rows.
        list.requestLayout();
        ShadowLooper.idleMainLooper();
        // Before the side bar is touched the list starts at its first row, so the jump below must
        // really scroll.
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        View bar = page.findViewById(R.id.sidebar);
        // 25.5/27 of the height is the middle of the 26th of 27 equal bands; for a 540-pixel bar
        // that is y = 510. The assertion below expects that band to reach the Z section. DOWN then
        // UP at the same point makes one tap.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getHeight() * 25.5f / 27);
        touch(bar, MotionEvent.ACTION_UP, bar.getHeight() * 25.5f / 27);
        ShadowLooper.idleMainLooper();
        // After the jump, the first visible row must be the head of the Z section, 张三.
        int first = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        assertEquals("张三", name(list.findViewHolderForLayoutPosition(first).itemView));
    }

    @Test
    public void aFriendWithoutANameIsListedUnderOthers() throws Exception {
        JsonObject ann = user("ann@garsavan.test", "Ann");
        befriend(ann, user("bob@garsavan.test", "Bob"));
        // An empty name has no initial, so the row goes under # after Bob, and names() reads it as
        // the empty string.
        befriend(ann, user("nameless@garsavan.test", ""));
        open(ann);
        assertEquals(Arrays.asList("Bob", ""), names());
        assertEquals(Arrays.asList("B", "#"), letters());
    }

    @Test
    public void tapOpensTheFriendAndLongPressDeletesIt() throws Exception {
        JsonObject ann = user("ann@garsavan.test", "Ann");
        JsonObject bob = user("bob@garsavan.test", "Bob");
        befriend(ann, bob);
        befriend(ann, user("cat@garsavan.test", "Cat"));
        open(ann);

        // Index 1 is Bob's row, as the user_id check below proves; once Bob is gone, index 1 is
        // Cat's.
        rows(list).get(1).performClick();
        FriendDetailActivity detail = next(FriendDetailActivity.class);
        // The detail screen gets the friend's id in the "data" bundle under "user_id".
        assertEquals(id(bob), detail.getIntent().getBundleExtra("data").getLong("user_id"));
        back();

        rows(list).get(1).performLongClick();
        // The long press shows a confirm dialog, and its positive button does the deletion.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("Bob to go", () -> names().equals(Arrays.asList("Cat")));
        // The list reloads from the device's rows, so Bob's row went there too; the server forgot him.
        JsonObject contacts = post("/contacts/info", "token", token(ann)).getAsJsonObject("data");
        // Only Cat is left on the server for Ann.
        assertEquals(1, contacts.get("total").getAsInt());

        // The last friend goes too: the list is empty and says so.
        rows(list).get(1).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("Cat to go", () -> names().isEmpty());
        assertEquals("0位Me友", ((TextView) page.findViewById(R.id.footer_tv)).getText().toString());
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) {
            // Rows without a name view are skipped, so the list holds contact names only, in
            // display order.
            if (row.findViewById(R.id.contacts_name_tv) != null) {
                names.add(name(row));
            }
        }
        return names;
    }

    private List<String> letters() {
        List<String> letters = new ArrayList<>();
        for (View row : rows(list)) {
            View letter = row.findViewById(R.id.letters_tv);
            // Only a section's first row shows its letter view, so this collects one letter per
            // section.
            if (letter != null && letter.getVisibility() == View.VISIBLE) {
                letters.add(((TextView) letter).getText().toString());
            }
        }
        return letters;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.contacts_name_tv)).getText().toString();
    }

    private static void touch(View view, int action, float y) {
        // x is fixed at 5 pixels, so only y decides the touched band. The event is recycled after
        // dispatch because obtain() takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
