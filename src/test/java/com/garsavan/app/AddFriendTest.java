/*
 * Runs the add-friend flow through the app's screens as a signed-in Ann, then checks on the server
 * what arrived. The first test reaches the hub from the "+" popup, checks her code and QR dialog,
 * searches, opens Cat's detail and sends the prefilled request. The second sends through the
 * verify screen to a user already asked and to an existing friend.
 */
package com.garsavan.app;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.addfriend.AddFriendActivity;
import com.garsavan.app.ui.addfriend.search.AddFriendSearchActivity;
import com.garsavan.app.ui.addfriend.verify.AddFriendVerifyActivity;
import com.garsavan.app.ui.user.freinddetail.FriendDetailActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Adding a friend: my code and QR code, the online search grouped by friendship, the request with its message. */
public class AddFriendTest extends SocialHost {

    @Test
    public void searchFindsUsersAndARequestGoesWithItsMessage() throws Exception {
        JsonObject ann = user("ann@garsavan.test", "Ann");
        befriend(ann, user("bob@garsavan.test", "Bob"));
        JsonObject cat = user("cat@garsavan.test", "Cat");
        MainActivity main = signedIn(ann);
        // Tab one's "+" popup leads to the hub, whose code text must equal what cube gives for
        // Ann.
        AddFriendActivity hub = fromPlus(main, R.id.tab_btn1, R.id.add_friend_tv, AddFriendActivity.class);
        assertEquals(cube(ann), ((TextView) hub.findViewById(R.id.me_code_tv)).getText().toString());
        tap(hub.findViewById(R.id.my_qr_img_iv));
        Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr.isShowing());
        assertEquals("Ann", ((TextView) qr.findViewById(R.id.my_name_tv)).getText().toString());
        qr.dismiss();

        // The search opens with no key and waits for one.
        tap(hub.findViewById(R.id.search_edt));
        AddFriendSearchActivity search = next(AddFriendSearchActivity.class);
        ((EditText) search.findViewById(R.id.search_key_et)).setText("garsavan");
        RecyclerView results = (RecyclerView) search.findViewById(R.id.search_rv);
        // The results come over the network, so the test polls until four rows show: Bob and Cat,
        // each under a heading, with Ann herself not listed.
        waitUntil("the results", () -> shown(results).size() == 4);
        // Bob, already Ann's friend, sits under the first heading and Cat under the second, so
        // index 3 below is Cat's row.
        assertEquals(Arrays.asList("me友", "Bob", "非me友", "Cat"), shown(results));

        tap(rows(results).get(3));
        FriendDetailActivity detail = next(FriendDetailActivity.class);
        waitUntil("Cat's details", () -> ((TextView) detail.findViewById(R.id.username_tv)).getText().toString().equals("Cat"));
        tap(detail.findViewById(R.id.add_friend_rlayout));
        AddFriendVerifyActivity verify = next(AddFriendVerifyActivity.class);
        // The verify screen's message starts out filled with a text built from the sender's name.
        assertEquals("我是Ann", ((EditText) verify.findViewById(R.id.im_edt)).getText().toString());
        tap(verify.findViewById(R.id.title_more_btn));
        waitUntil("the request to go", verify::isFinishing);
        // The history is read with Cat's token; with one request sent, its first entry carries
        // Ann's id and the prefilled message unchanged.
        JsonObject request = post("/contacts/apply_history", "token", token(cat)).getAsJsonObject("data")
                .getAsJsonArray("history").get(0).getAsJsonObject();
        assertEquals(id(ann), request.get("id").getAsLong());
        assertEquals("我是Ann", request.get("addition").getAsString());
        assertEquals(2, request.get("type").getAsInt());
    }

    @Test
    public void aRepeatedRequestCountsAsSentAndAFriendCannotBeAskedAgain() throws Exception {
        JsonObject ann = user("ann@garsavan.test", "Ann");
        JsonObject bob = user("bob@garsavan.test", "Bob");
        JsonObject cat = user("cat@garsavan.test", "Cat");
        befriend(ann, bob);
        ask(ann, cat, "hello");
        MainActivity main = signedIn(ann);

        // Ann already asked Cat during setup; sending again still finishes the screen, yet Cat's
        // total stays 1, so the repeat adds no second entry.
        AddFriendVerifyActivity.start(main, id(cat), cube(cat));
        AddFriendVerifyActivity again = next(AddFriendVerifyActivity.class);
        tap(again.findViewById(R.id.title_more_btn));
        waitUntil("the answer", again::isFinishing);
        assertEquals(1, post("/contacts/apply_history", "token", token(cat)).getAsJsonObject("data").get("total").getAsInt());

        AddFriendVerifyActivity.start(main, id(bob), cube(bob));
        AddFriendVerifyActivity friend = next(AddFriendVerifyActivity.class);
        tap(friend.findViewById(R.id.title_more_btn));
        // For Bob, already a friend, the app shows an error toast and the verify screen stays
        // open.
        waitUntil("the answer", () -> "申请添加好友出错，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(friend.isFinishing());
    }

    private static List<String> shown(RecyclerView results) {
        List<String> shown = new ArrayList<>();
        // A row is either a result, read from item_search_tv, or a heading, read from
        // banner_title_tv, so headings keep their place in the list.
        for (View row : rows(results)) {
            TextView text = (TextView) (row.findViewById(R.id.item_search_tv) != null ? row.findViewById(R.id.item_search_tv)
                    : row.findViewById(R.id.banner_title_tv));
            shown.add(text.getText().toString());
        }
        return shown;
    }
}
