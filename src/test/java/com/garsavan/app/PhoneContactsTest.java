/*
 * Checks the phone-contacts list in the contacts tab and in the add-friend flow. `phoneBook` fills
 * the device's address book with name and number pairs, and Bob's account gets a mobile number on
 * the fake server. A contact whose number matches a user opens that user's detail page. Any other
 * contact opens an invite page that sends an SMS. `names()` reads the rows that carry a contact
 * name.
 */
package com.garsavan.app;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.addfriend.AddFriendActivity;
import com.garsavan.app.ui.addfriend.mobile.MobileFriendActivity;
import com.garsavan.app.ui.addfriend.mobile.MobileFriendSearchActivity;
import com.garsavan.app.ui.user.freinddetail.FriendDetailActivity;
import com.garsavan.app.ui.user.freinddetail.MobileFriendNoMeActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone's contacts: sorted by letter, a user opens his details, anyone else an invitation by SMS. */
public class PhoneContactsTest extends SocialHost {

    @Test
    public void contactsSortByLetterAndOpenTheUserOrTheInvitation() throws Exception {
        JsonObject ann = user("ann@garsavan.test", "Ann");
        JsonObject bob = user("bob@garsavan.test", "Bob");
        // Bob's number on the server; the phone book lists it with dashes as 张三.
        server.users.get(id(bob)).mobile = "13812345678";
        // Each name is followed by its number, written in different formats.
        phoneBook("张三", "138-1234-5678", "Amy", "+86 139 0000 1111", "李四", "13700002222");
        View page = contactsTab(signedIn(ann)).getView();
        tap(page.findViewById(R.id.phone_contacts_btn));
        RecyclerView phones = (RecyclerView) page.findViewById(R.id.phone_contacts_rv);
        waitUntil("the phone's contacts", () -> names(phones).size() == 3);
        // Sorted by letter: Amy first, then Li before Zhang by their initials.
        assertEquals(Arrays.asList("Amy", "李四", "张三"), names(phones));

        // Row 2 is 张三, whose "138-1234-5678" matches Bob's number, so the user's detail page opens
        // with Bob's id in its "data" bundle.
        tap(rows(phones).get(2).findViewById(R.id.phone_contact_item_layout));
        FriendDetailActivity detail = next(FriendDetailActivity.class);
        assertEquals(id(bob), detail.getIntent().getBundleExtra("data").getLong("user_id"));
        back();

        // Amy matches no user, so she opens the invite page, which shows her "+86 139 0000 1111"
        // as the bare eleven digits.
        tap(rows(phones).get(0).findViewById(R.id.phone_contact_item_layout));
        MobileFriendNoMeActivity stranger = next(MobileFriendNoMeActivity.class);
        assertEquals("13900001111", ((TextView) stranger.findViewById(R.id.mobile_tv)).getText().toString());
        tap(stranger.findViewById(R.id.invite_layout));
        // The invite starts an SENDTO intent to that number, and its body names Ann as the
        // inviter.
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900001111", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("Ann"));
    }

    @Test
    public void addFriendsMobileContactsListAndSearchThem() throws Exception {
        phoneBook("张三", "13812345678", "Amy", "13900001111", "李四", "13700002222");
        noGroups();
        MainActivity main = signedIn(user("ann@garsavan.test", "Ann"));
        // Opens add-friend from the plus menu on the message tab, then its mobile-contacts entry.
        tap(fromPlus(main, R.id.tab_btn1, R.id.add_friend_tv, AddFriendActivity.class).findViewById(R.id.add_mobile_contact_layout));
        MobileFriendActivity mobile = next(MobileFriendActivity.class);
        RecyclerView list = (RecyclerView) mobile.findViewById(R.id.mobile_rv);
        waitUntil("the phone's contacts", () -> names(list).size() == 3);
        assertEquals(Arrays.asList("Amy", "李四", "张三"), names(list));

        tap(mobile.findViewById(R.id.search_bar_view));
        MobileFriendSearchActivity search = next(MobileFriendSearchActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("李");
        RecyclerView found = (RecyclerView) search.findViewById(R.id.mobile_rv);
        waitUntil("the match", () -> names(found).equals(Arrays.asList("李四")));
        // The match is at row 1; the list holds only 李四, so row 0 has no name view and `names()`
        // skips it.
        tap(rows(found).get(1));
        assertEquals("13700002222", ((TextView) next(MobileFriendNoMeActivity.class).findViewById(R.id.mobile_tv)).getText().toString());
    }

    /**
     * Rows without a name view are left out, so only contact rows count.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) {
            TextView name = (TextView) row.findViewById(R.id.phone_contacts_name_tv);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }
}
