/*
 * Exercises the contacts tab for a signed-in user. A new-friends count of 2 is stored before
 * start-up. The test checks how the page buttons map to pager pages, that the badges keep the
 * count until the new-friends page opens, and that the search bar opens the local friend search.
 */
package com.garsavan.app;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.garsavan.app.session.AppSettings;
import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.contacts.ContactsMainFragment;
import com.garsavan.app.ui.contacts.searchlocal.SearchLocalFriendActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The contacts tab: its four pages, the new-friends badge and the search bar. */
public class ContactsMainTest extends SocialHost {

    @Test
    public void buttonsSwitchPagesBadgeClearsAndSearchOpens() throws Exception {
        // Two-request count stored per user under a key built from cube(ann), before the app
        // starts.
        JsonObject ann = user("ann@garsavan.test", "Ann");
        // Two requests arrived while the app was away; their notices left the count.
        AppSettings.putInt("apply_friend_num_" + cube(ann), 2);
        MainActivity main = signedIn(ann);
        View page = contactsTab(main).getView();
        ViewPager pager = (ViewPager) page.findViewById(R.id.view_pager);
        // badges() returns two values here, both showing the stored count.
        assertEquals(Arrays.asList("2", "2"), badges(main));

        int[] buttons = {R.id.group_contacts_btn, R.id.phone_contacts_btn, R.id.contacts_btn};
        // Pages reached by each button in the same order: group contacts, then phone contacts,
        // then contacts.
        int[] pages = {1, 2, 0};
        for (int i = 0; i < buttons.length; i++) {
            tap(page.findViewById(buttons[i]));
            assertEquals(pages[i], pager.getCurrentItem());
            assertTrue(page.findViewById(buttons[i]).isSelected());
        }
        // Switching among these pages leaves the count and badges as they were.
        assertEquals(Arrays.asList("2", "2"), badges(main));

        tap(page.findViewById(R.id.new_friend_btn));
        assertEquals(3, pager.getCurrentItem());
        // Opening page 3 writes 0 under the key; the -1 default would show if the key were
        // missing.
        assertEquals(0, AppSettings.getInt("apply_friend_num_" + cube(ann), -1));
        assertEquals(Collections.emptyList(), badges(main));

        tap(page.findViewById(R.id.search_bar_view));
        next(SearchLocalFriendActivity.class);
    }
}
