/*
 * Checks the user detail screen in two modes. Opened from a friend's contacts row, it shows the
 * full mobile and e-mail along with chat and call buttons. Opened by cube for someone who is not a
 * friend, as a chat avatar does, it masks both and offers add-friend, whose intent carries the
 * user's id. The menu behind the more button leads to the complaint screen. Each test creates
 * users on the test server, signs one in and waits for the details to load before checking.
 */
package com.garsavan.app;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garsavan.app.ui.call.CallActivity;
import com.garsavan.app.ui.chat.ChatActivity;
import com.garsavan.app.ui.user.freinddetail.FriendDetailActivity;
import com.garsavan.app.ui.user.freinddetail.report.ReportActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A user's details: a friend's in full with chat and call, anyone else's masked with add-friend. */
public class FriendDetailTest extends SocialHost {

    @Test
    public void friendShowsAllAndOpensChatAndCall() throws Exception {
        JsonObject ann = user("ann@garsavan.test", "Ann");
        JsonObject bob = user("bobby@garsavan.test", "Bob");
        // The mobile is set on the server's record so the detail screen has one to show.
        server.users.get(id(bob)).mobile = "13812345678";
        befriend(ann, bob);
        View page = contactsTab(signedIn(ann)).getView();
        RecyclerView contacts = (RecyclerView) page.findViewById(R.id.contacts_rv);
        // Waits for three rows in the contacts list; the friend's row is the one at index 1, which
        // is clicked.
        waitUntil("Bob in the contacts", () -> rows(contacts).size() == 3);
        rows(contacts).get(1).performClick();
        FriendDetailActivity detail = next(FriendDetailActivity.class);
        waitUntil("Bob's details", () -> text(detail, R.id.username_tv).equals("Bob"));
        assertEquals("13812345678", text(detail, R.id.mobile_tv));
        assertEquals("bobby@garsavan.test", text(detail, R.id.email_tv));
        assertTrue(detail.findViewById(R.id.friend_layout).isShown());
        assertFalse(detail.findViewById(R.id.add_friend_rlayout).isShown());

        // Voice starts the call screen and leaves the details open. Send message starts the chat
        // and finishes the detail screen.
        tap(detail.findViewById(R.id.voic_rlayout));
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        tap(detail.findViewById(R.id.send_message_rlayout));
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void someoneElseByCubeIsMaskedAndCanBeAdded() throws Exception {
        JsonObject ann = user("ann@garsavan.test", "Ann");
        JsonObject cat = user("catherine@garsavan.test", "Cat");
        server.users.get(id(cat)).mobile = "13987654321";
        // A chat's avatar names the user by cube alone.
        FriendDetailActivity.start(signedIn(ann), -1, cube(cat));
        FriendDetailActivity detail = next(FriendDetailActivity.class);
        waitUntil("Cat's details", () -> text(detail, R.id.username_tv).equals("Cat"));
        // 13987654321 keeps its first three and last four digits, giving 139****4321. The e-mail
        // keeps its first three letters and the domain.
        assertEquals("139****4321", text(detail, R.id.mobile_tv));
        assertEquals("cat****@garsavan.test", text(detail, R.id.email_tv));
        assertFalse(detail.findViewById(R.id.friend_layout).isShown());
        // Neither chat nor call is shown to someone who is not a friend.
        assertFalse(detail.findViewById(R.id.send_message_rlayout).isShown() || detail.findViewById(R.id.voic_rlayout).isShown());
        tap(detail.findViewById(R.id.add_friend_rlayout));
        Intent verify = shadowOf(app).getNextStartedActivity();
        // The add-friend intent carries the target's id under userId in its data bundle.
        assertEquals(id(cat), verify.getBundleExtra("data").getLong("userId"));
    }

    @Test
    public void moreButtonOpensTheMenuAndItsComplaint() throws Exception {
        JsonObject ann = user("ann@garsavan.test", "Ann");
        JsonObject cat = user("catherine@garsavan.test", "Cat");
        FriendDetailActivity.start(signedIn(ann), -1, cube(cat));
        FriendDetailActivity detail = next(FriendDetailActivity.class);
        waitUntil("Cat's details", () -> text(detail, R.id.username_tv).equals("Cat"));
        tap(detail.findViewById(R.id.title_more_btn));
        // The more button opens a popup window, and its complaint entry starts the report screen.
        tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.complaint_tv));
        next(ReportActivity.class);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
