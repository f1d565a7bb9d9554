/*
 * Checks the new-friend requests page of the contacts tab against a fake server. Users send
 * requests through `ask`, Ann signs in, and the tests read the rows through `shown()`, which needs
 * `requests` set first. The first test accepts one request in the list and refuses another in the
 * detail page, then checks each sender's contact count on the server. The second test makes the
 * handling call answer 500 and expects a failure toast, with the request left as it was.
 */
package com.garsavan.app;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garsavan.app.ui.contacts.newfriends.frienddetail.NewFriendDetailActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** New friend requests: the sent and received list, accepting in the list and refusing in the detail, and a refused handling in both. */
public class NewFriendsTest extends SocialHost {

    /**
     * The list being checked; each test sets it before calling `shown()`, which reads only this
     * field.
     */
    private RecyclerView requests;

    @Test
    public void acceptAndRefuseUpdateTheRowsAndTheContacts() throws Exception {
        JsonObject ann = user("ann@garsavan.test", "Ann");
        JsonObject bob = user("bob@garsavan.test", "Bob");
        JsonObject cat = user("cat@garsavan.test", "Cat");
        ask(bob, ann, "I am Bob");
        ask(cat, ann, "I am Cat");
        ask(ann, user("dan@garsavan.test", "Dan"), "I am Ann");
        View page = contactsTab(signedIn(ann)).getView();
        tap(page.findViewById(R.id.new_friend_btn));
        requests = (RecyclerView) page.findViewById(R.id.rv_new_friends);
        // Three requests are expected: the two Ann received and the one she sent to Dan.
        waitUntil("the requests", () -> rows(requests).size() == 3);
        // Each entry is the name plus the row's result text; the order is the reverse of the `ask`
        // calls, so Dan's request, sent last, comes first.
        assertEquals(Arrays.asList("Dan 已申请", "Cat 同意", "Bob 同意"), shown());

        // Row 2 is Bob, so this taps his agree label in the list, with no detail page opened.
        tap(rows(requests).get(2).findViewById(R.id.result_agree_contact_tv));
        waitUntil("Bob accepted", () -> shown().get(2).equals("Bob 已添加"));
        // The server now reports one contact for Bob, so the accept reached it and did not only
        // change the row.
        assertEquals(1, post("/contacts/info", "token", token(bob)).getAsJsonObject("data").get("total").getAsInt());

        // My own request, still pending, offers neither refuse nor agree.
        tap(rows(requests).get(0));
        // Row 0 is Ann's own request to Dan; the wait on the sex field makes sure the details have
        // loaded before the buttons are checked.
        NewFriendDetailActivity sent = next(NewFriendDetailActivity.class);
        waitUntil("Dan's details", () -> ((TextView) sent.findViewById(R.id.sex_tv)).getText().length() > 0);
        assertFalse(sent.findViewById(R.id.refuse_friend_tv).isShown() || sent.findViewById(R.id.agree_friend_tv).isShown());
        back();

        // Row 1 is Cat's request; the wait needs both her message and the visible refuse button,
        // so the tap below does not run on a half-filled page.
        tap(rows(requests).get(1));
        NewFriendDetailActivity detail = next(NewFriendDetailActivity.class);
        waitUntil("Cat's message", () -> "I am Cat".equals(((TextView) detail.findViewById(R.id.addition_tv)).getText().toString())
                && detail.findViewById(R.id.refuse_friend_tv).isShown());
        tap(detail.findViewById(R.id.refuse_friend_tv));
        // A successful refusal closes the detail page; `returned()` then brings the list back
        // before its row is read.
        waitUntil("the detail to close", detail::isFinishing);
        returned();
        waitUntil("Cat refused", () -> shown().get(1).equals("Cat 已拒绝"));
        // Cat has no contacts, so the refusal added no link on the server.
        assertEquals(0, post("/contacts/info", "token", token(cat)).getAsJsonObject("data").get("total").getAsInt());

        // Bob, accepted, is now among the contacts.
        tap(page.findViewById(R.id.contacts_btn));
        RecyclerView contacts = (RecyclerView) page.findViewById(R.id.contacts_rv);
        // Rows without a name view are skipped; the wait ends once any contact row reads "Bob".
        waitUntil("Bob in the contacts", () -> {
            for (View row : rows(contacts)) {
                TextView name = (TextView) row.findViewById(R.id.contacts_name_tv);
                if (name != null && name.getText().toString().equals("Bob")) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void failedHandlingSaysSoAndKeepsTheRequest() throws Exception {
        JsonObject ann = user("ann@garsavan.test", "Ann");
        ask(user("bob@garsavan.test", "Bob"), ann, "I am Bob");
        View page = contactsTab(signedIn(ann)).getView();
        tap(page.findViewById(R.id.new_friend_btn));
        requests = (RecyclerView) page.findViewById(R.id.rv_new_friends);
        waitUntil("the request", () -> rows(requests).size() == 1);
        // Installed only after the list has loaded, so the list still fills and only the accept or
        // refuse call fails.
        server.route("/contacts/apply_deal", r -> ApiServer.answer(500, null));

        tap(rows(requests).get(0).findViewById(R.id.result_agree_contact_tv));
        waitUntil("the failure in the list", () -> "处理好友申请失败".equals(ShadowToast.getTextOfLatestToast()));
        // The row keeps its "同意" action, so the failed accept changed nothing in the list.
        assertEquals(Arrays.asList("Bob 同意"), shown());

        tap(rows(requests).get(0));
        NewFriendDetailActivity detail = next(NewFriendDetailActivity.class);
        waitUntil("Bob's details", () -> detail.findViewById(R.id.refuse_friend_tv).isShown());
        // Clears the toast left by the list failure; without this the wait below would pass before
        // the refusal had been tried.
        ShadowToast.reset();
        tap(detail.findViewById(R.id.refuse_friend_tv));
        waitUntil("the failure in the detail", () -> "处理好友申请失败".equals(ShadowToast.getTextOfLatestToast()));
        // Unlike a successful refusal, the failure leaves the detail page open.
        assertFalse(detail.isFinishing());
    }

    /**
     * Builds "name result" for each row the list has produced, in row order.
     */
    private List<String> shown() {
        List<String> shown = new ArrayList<>();
        for (View row : rows(requests)) {
            shown.add(((TextView) row.findViewById(R.id.contacts_name_tv)).getText() + " "
                    + ((TextView) row.findViewById(R.id.result_agree_contact_tv)).getText());
        }
        return shown;
    }
}
