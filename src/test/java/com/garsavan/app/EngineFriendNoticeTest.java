package com.garsavan.app;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garsavan.app.ui.addfriend.verify.AddFriendVerifyActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

/**
 * Behind the licence check, friend requests' notices go over the talk server as custom messages:
 * Ann's request reaches Bob, Bob's request is counted and listed, and his consent makes him Ann's friend.
 */
public class EngineFriendNoticeTest extends MessagingHost {

    @Test
    public void aRequestSentFromTheVerifyScreenReachesBobAsANotice() throws Exception {
        strangers();
        openApp();
        AddFriendVerifyActivity.start(main, id(bob), bobCube);
        AddFriendVerifyActivity verify = next(AddFriendVerifyActivity.class);
        tap(verify.findViewById(R.id.title_more_btn));
        waitUntil("the request to go", verify::isFinishing);

        waitUntil("Bob notified", () -> bobClient.received("notify") != null);
        bobClient.send("CubeMessaging", "pull", new JSONObject().put("time", System.currentTimeMillis()));
        waitUntil("Bob's pull answered", () -> bobClient.received("pull-ack") != null);
        JSONObject notice = bobClient.received("pull-ack").getJSONObject("data").getJSONArray("messages").getJSONObject(0);
        assertEquals("custom", notice.getString("type"));
        assertEquals("notify", notice.getJSONObject("header").getString("type"));
        assertEquals("add_friend", notice.getJSONObject("header").getString("operate"));
        assertEquals(annCube, notice.getJSONObject("from").getString("name"));
        assertEquals(bobCube, notice.getJSONObject("to").getString("name"));
    }

    @Test
    public void bobsRequestIsCountedOnTheBadgeAndListed() throws Exception {
        strangers();
        openApp();
        tap(main.findViewById(R.id.tab_btn3));
        assertEquals(Collections.emptyList(), SocialHost.badges(main));

        assertEquals(200, post("/contacts/apply", "token", token(bob), "id", String.valueOf(id(ann)), "addition", "I am Bob").get("state").getAsInt());
        noticeFromBob("add_friend");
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

        String index = post("/contacts/apply_history", "token", token(bob)).getAsJsonObject("data").getAsJsonArray("history")
                .get(0).getAsJsonObject().get("index").getAsString();
        assertEquals(200, post("/contacts/apply_deal", "token", token(bob), "index", index, "action", "12").get("state").getAsInt());
        noticeFromBob("agree_friend");

        RecyclerView contacts = (RecyclerView) main.findViewById(R.id.contacts_rv);
        waitUntil("Bob in the contacts", () -> {
            for (View row : SocialHost.rows(contacts)) {
                TextView name = (TextView) row.findViewById(R.id.contacts_name_tv);
                if (name != null && name.getText().toString().equals("Bob")) {
                    return true;
                }
            }
            return false;
        });
    }
}
