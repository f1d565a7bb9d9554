/*
 * Drives the local search from the contacts tab's search bar, with five friends for Ann, two
 * contacts in the fake phone book and no groups. After each key, shown() flattens the result rows
 * into their visible texts, so an index into that list matches a row index only while each row
 * yields one text. The test then opens a phone contact, the section's see-more screen, a friend's
 * detail and the online search, which receives the key.
 */
package com.garsavan.app;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garsavan.app.ui.addfriend.search.AddFriendSearchActivity;
import com.garsavan.app.ui.contacts.searchlocal.SearchLocalFriendActivity;
import com.garsavan.app.ui.contacts.searchlocal.SearchLocalSeeMoreActivity;
import com.garsavan.app.ui.user.freinddetail.FriendDetailActivity;
import com.garsavan.app.ui.user.freinddetail.MobileFriendNoMeActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The local search: friends and phone contacts by name, pinyin or number, "show all", and the online search. */
public class LocalSearchTest extends SocialHost {

    /**
     * Set once the search screen opens; shown() reads its rows.
     */
    private RecyclerView results;

    @Test
    public void sectionsShowThreeThenAllAndTheFooterSearchesOnline() throws Exception {
        JsonObject ann = user("ann@garsavan.test", "Ann");
        // Four friends start with B, one more than the friends section shows.
        for (String name : new String[]{"Bob", "Bill", "Ben", "Bea"}) {
            befriend(ann, user(name + "@garsavan.test", name));
        }
        befriend(ann, user("zhang@garsavan.test", "张波"));
        phoneBook("Bobby", "13900001111", "Amy", "13700002222");
        noGroups();
        View page = contactsTab(signedIn(ann)).getView();
        waitUntil("the contacts", () -> rows((RecyclerView) page.findViewById(R.id.contacts_rv)).size() == 7);
        tap(page.findViewById(R.id.search_bar_view));
        SearchLocalFriendActivity search = next(SearchLocalFriendActivity.class);
        EditText key = (EditText) search.findViewById(R.id.search_key_et);
        results = (RecyclerView) search.findViewById(R.id.schedule_rv);

        key.setText("B");
        waitUntil("the results", () -> shown().size() > 1);
        List<String> shown = shown();
        // Index 0 is the friends banner, 1 to 3 are the three friends shown, 4 is the see-more
        // row, 5 the phone contacts banner, 6 Bobby and 7 the footer quoting the key.
        assertEquals(Arrays.asList("me友", "查看更多", "手机联系人", "Bobby", "\"B\""),
                Arrays.asList(shown.get(0), shown.get(4), shown.get(5), shown.get(6), shown.get(7)));

        // Pinyin and numbers find them too.
        key.setText("zhang");
        // 张波 is found by the pinyin of its characters.
        waitUntil("the pinyin match", () -> shown().equals(Arrays.asList("me友", "张波", "\"zhang\"")));
        key.setText("137");
        // Only Amy's 13700002222 contains 137; Bobby's number starts with 139.
        waitUntil("the number match", () -> shown().equals(Arrays.asList("手机联系人", "Amy", "\"137\"")));
        // Row 0 is the banner, so row 1 is Amy, and tapping her opens the phone contact screen.
        tap(rows(results).get(1));
        next(MobileFriendNoMeActivity.class);
        back();

        key.setText("B");
        waitUntil("the results", () -> shown().size() == 8);
        // Row 4 is the see-more row.
        tap(rows(results).get(4));
        SearchLocalSeeMoreActivity more = next(SearchLocalSeeMoreActivity.class);
        RecyclerView all = (RecyclerView) more.findViewById(R.id.see_more_rv);
        List<String> names = new ArrayList<>();
        for (View row : rows(all)) {
            names.add(((TextView) row.findViewById(R.id.phone_contacts_name_tv)).getText().toString());
        }
        // All four, the first three as the section showed them.
        assertEquals(shown.subList(1, 4), names.subList(0, 3));
        assertEquals(4, new java.util.HashSet<>(names).size());
        assertTrue(names.containsAll(Arrays.asList("Bob", "Bill", "Ben", "Bea")));
        tap(rows(all).get(3));
        FriendDetailActivity detail = next(FriendDetailActivity.class);
        // The detail screen was opened for the fourth name's user, looked up on the server by the
        // id in the intent.
        assertEquals(names.get(3), server.users.get(detail.getIntent().getBundleExtra("data").getLong("user_id")).name);
        back();
        back();

        // Row 7 is the online search footer; it carries the key "B" to the add-friend search.
        tap(rows(results).get(7));
        AddFriendSearchActivity online = next(AddFriendSearchActivity.class);
        assertEquals("B", ((EditText) online.findViewById(R.id.search_key_et)).getText().toString());
    }

    private List<String> shown() {
        List<String> shown = new ArrayList<>();
        for (View row : rows(results)) {
            // A row may hold any of these text views; each one it has adds its text, in this
            // order.
            for (int id : new int[]{R.id.banner_title_tv, R.id.item_search_tv, R.id.phone_contacts_name_tv, R.id.search_net_tv}) {
                if (row.findViewById(id) != null) {
                    shown.add(((TextView) row.findViewById(id)).getText().toString());
                }
            }
            // A row whose single child has no id is read as one plain text, with that child cast
            // to TextView.
            if (row instanceof android.view.ViewGroup && ((android.view.ViewGroup) row).getChildCount() == 1
                    && ((android.view.ViewGroup) row).getChildAt(0).getId() == View.NO_ID) {
                shown.add(((TextView) ((android.view.ViewGroup) row).getChildAt(0)).getText().toString());
            }
        }
        return shown;
    }
}
