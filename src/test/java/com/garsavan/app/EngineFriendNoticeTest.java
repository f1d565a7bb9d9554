/*
 * Runs friend-request notices over the talk server. Requests, consents and refusals are made
 * either through the app's screens or through the server's /contacts HTTP calls. Each notice is
 * read on the receiving side with noticeTo, which waits for the notify, pulls, and takes the first
 * pulled message. The other direction uses noticeFromBob to push Bob's notice to Ann. Ann's side
 * is then checked through the contacts tab's badges, the new-friends list and the contacts list.
 */
package com.garsavan.app;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garsavan.app.ui.addfriend.verify.AddFriendVerifyActivity;
import com.garsavan.app.ui.contacts.newfriends.frienddetail.NewFriendDetailActivity;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

/**
 * Behind the licence check, friend requests' notices go over the talk server as custom messages:
 * Ann's request, consent and refusal reach the other side, Bob's request is counted and listed,
 * and his consent makes him Ann's friend.
 */
public class EngineFriendNoticeTest extends MessagingHost {

    @Test
    public void aRequestSentFromTheVerifyScreenReachesBobAsANotice() throws Exception {
        strangers();
        openApp();
        AddFriendVerifyActivity.start(main, id(bob), bobCube);
        AddFriendVerifyActivity verify = next(AddFriendVerifyActivity.class);
        tap(verify.findViewById(R.id.title_more_btn));
        // The verify screen finishing marks the request as gone, and only then is Bob's side asked
        // for the notice.
        waitUntil("the request to go", verify::isFinishing);

        JSONObject notice = noticeTo(bobClient);
        assertEquals("custom", notice.getString("type"));
        assertEquals("notify", notice.getJSONObject("header").getString("type"));
        assertEquals("add_friend", notice.getJSONObject("header").getString("operate"));
        assertEquals(annCube, notice.getJSONObject("from").getString("name"));
        assertEquals(bobCube, notice.getJSONObject("to").getString("name"));
    }

    @Test
    public void acceptingInTheListAndRefusingInTheDetailReachTheAskers() throws Exception {
        strangers();
        JsonObject cat = named("cat@garsavan.test", "Cat");
        // Cat's talk client is opened by the cube the server stored for her id, so her refusal
        // notice can be pulled.
        Client catClient = client(server.users.get(id(cat)).cube);
        for (JsonObject asker : new JsonObject[]{bob, cat}) {
            // Bob and Cat both apply to Ann over HTTP before she opens the app, and each apply has
            // to answer state 200.
            assertEquals(200, post("/contacts/apply", "token", token(asker), "id", String.valueOf(id(ann)), "addition", "hi").get("state").getAsInt());
        }
        openApp();
        tap(main.findViewById(R.id.tab_btn3));
        tap(main.findViewById(R.id.new_friend_btn));
        RecyclerView requests = (RecyclerView) main.findViewById(R.id.rv_new_friends);
        // Both requests must be listed before a row can be picked by its index.
        waitUntil("the requests", () -> SocialHost.rows(requests).size() == 2);

        // Newest first: Cat, then Bob.
        tap(SocialHost.rows(requests).get(1).findViewById(R.id.result_agree_contact_tv));
        JSONObject agreed = noticeTo(bobClient);
        assertEquals("agree_friend", agreed.getJSONObject("header").getString("operate"));
        // The consent notice's body must match this exact text, which includes Bob's name.
        assertEquals("你已添加了Bob，现在可以开始聊天了", agreed.getString("body"));

        tap(SocialHost.rows(requests).get(0));
        NewFriendDetailActivity detail = next(NewFriendDetailActivity.class);
        // The refuse button is waited for because it shows only once the detail screen has loaded
        // Cat's request.
        waitUntil("Cat's request", () -> detail.findViewById(R.id.refuse_friend_tv).isShown());
        tap(detail.findViewById(R.id.refuse_friend_tv));
        assertEquals("refuse_friend", noticeTo(catClient).getJSONObject("header").getString("operate"));
    }

    /** The notice the client is told of, as its engine pulls it. */
    private JSONObject noticeTo(Client client) throws Exception {
        // The notify only announces new messages, so a pull follows and the first message of the
        // pull-ack is taken as the notice; if more than one message were pending, only the first
        // would be checked.
        waitUntil("the notify", () -> client.received("notify") != null);
        client.send("CubeMessaging", "pull", new JSONObject().put("time", System.currentTimeMillis()));
        waitUntil("the pull answered", () -> client.received("pull-ack") != null);
        return client.received("pull-ack").getJSONObject("data").getJSONArray("messages").getJSONObject(0);
    }

    @Test
    public void bobsRequestIsCountedOnTheBadgeAndListed() throws Exception {
        strangers();
        openApp();
        tap(main.findViewById(R.id.tab_btn3));
        // No badge shows before any request arrives.
        assertEquals(Collections.emptyList(), SocialHost.badges(main));

        assertEquals(200, post("/contacts/apply", "token", token(bob), "id", String.valueOf(id(ann)), "addition", "I am Bob").get("state").getAsInt());
        // After applying over HTTP, Bob's side pushes the matching add_friend notice, and that
        // notice is what Ann's app reacts to.
        noticeFromBob("add_friend");
        // Two badges, each showing 1, count the single request.
        waitUntil("the badge", () -> SocialHost.badges(main).equals(Arrays.asList("1", "1")));

        tap(main.findViewById(R.id.new_friend_btn));
        RecyclerView requests = (RecyclerView) main.findViewById(R.id.rv_new_friends);
        waitUntil("Bob's request", () -> {
            for (View row : SocialHost.rows(requests)) {
                if (((TextView) row.findViewById(R.id.contacts_name_tv)).getText().toString().equals("Bob")) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void bobsConsentAddsHimToTheContacts() throws Exception {
        strangers();
        assertEquals(200, post("/contacts/apply", "token", token(ann), "id", String.valueOf(id(bob)), "addition", "I am Ann").get("state").getAsInt());
        openApp();
        tap(main.findViewById(R.id.tab_btn3));

        // Bob takes the index of his first apply-history entry, which is Ann's request, to pass to
        // apply_deal.
        String index = post("/contacts/apply_history", "token", token(bob)).getAsJsonObject("data").getAsJsonArray("history")
                .get(0).getAsJsonObject().get("index").getAsString();
        assertEquals(200, post("/contacts/apply_deal", "token", token(bob), "index", index, "action", "12").get("state").getAsInt());
        noticeFromBob("agree_friend");

        RecyclerView contacts = (RecyclerView) main.findViewById(R.id.contacts_rv);
        waitUntil("Bob in the contacts", () -> {
            for (View row : SocialHost.rows(contacts)) {
                TextView name = (TextView) row.findViewById(R.id.contacts_name_tv);
                // Rows without a name view are skipped.
                if (name != null && name.getText().toString().equals("Bob")) {
                    return true;
                }
            }
            return false;
        });
    }
}
