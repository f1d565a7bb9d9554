/*
 * Checks the member picker reached from a new conference's member grid. Picked friends, phone
 * contacts and typed e-mail addresses are counted together with the signed-in user in the confirm
 * title and returned in a SelectedMemberModel. The picker's result is read from its shadow once
 * the confirm button finishes it, while the e-mail screen's result is handed back to the picker by
 * hand. A third test checks the cap of twenty people, the user included.
 */
package com.garsavan.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.garsavan.app.data.model.SelectedMemberModel;
import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.common.AddMemberActivity;
import com.garsavan.app.ui.conference.activities.InputEmailActivity;
import com.garsavan.app.ui.conference.create.CreateConferenceActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The member picker of a new conference: friends, phone contacts and e-mail addresses, at most 20 people with me. */
public class MemberPickerTest extends SocialHost {

    private AddMemberActivity picker;

    /**
     * Signs in as the given user, opens a new conference from the plus popup and clicks the grid's
     * add tile to reach the picker. Each test calls it only after setting up its users and
     * friendships.
     */
    private void openPicker(JsonObject me) {
        MainActivity main = signedIn(me);
        CreateConferenceActivity create = fromPlus(main, R.id.tab_btn1, R.id.create_conference_tv, CreateConferenceActivity.class);
        GridView members = (GridView) create.findViewById(R.id.conference_member_gv);
        // The tile after the members (only me so far) adds some.
        members.performItemClick(null, 1, 1);
        picker = next(AddMemberActivity.class);
    }

    @Test
    public void pickedFriendsAndPhoneContactsGoBackWithMe() throws Exception {
        JsonObject ann = user("ann@garsavan.test", "Ann");
        befriend(ann, user("bob@garsavan.test", "Bob"));
        befriend(ann, user("cat@garsavan.test", "Cat"));
        phoneBook("Amy", "13900001111");
        openPicker(ann);
        RecyclerView friends = (RecyclerView) picker.findViewById(R.id.contacts_rv);
        waitUntil("the friends", () -> rows(friends).size() == 2);
        tap(rows(friends).get(0).findViewById(R.id.root_layout));
        tap(rows(friends).get(1).findViewById(R.id.root_layout));
        tap(picker.findViewById(R.id.phone_contacts_btn));
        RecyclerView phones = (RecyclerView) picker.findViewById(R.id.phone_contacts_rv);
        waitUntil("the phone's contacts", () -> rows(phones).size() == 1);
        tap(rows(phones).get(0).findViewById(R.id.root_layout));
        // Two friends and one phone contact, plus the signed-in user, make four.
        assertEquals("确定(4)", ((TextView) picker.findViewById(R.id.title_more_btn)).getText().toString());

        // A tap on a head in the strip takes that member out again.
        RecyclerView heads = (RecyclerView) picker.findViewById(R.id.head_icon_rv);
        int last = heads.getAdapter().getItemCount() - 1;
        // findViewHolderForAdapterPosition gives null for a position that has no laid-out view.
        // The strip is therefore scrolled to its last head and read through rows before that head
        // is looked up.
        heads.scrollToPosition(last);
        rows(heads);
        tap(heads.findViewHolderForAdapterPosition(last).itemView);
        assertEquals("确定(3)", ((TextView) picker.findViewById(R.id.title_more_btn)).getText().toString());

        tap(picker.findViewById(R.id.title_more_btn));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        SelectedMemberModel picked = (SelectedMemberModel) shadowOf(picker).getResultIntent().getSerializableExtra("selected_member_model");
        // Three: the user and the two members still picked after one head was removed.
        assertEquals(3, picked.getCount());
        // The model keeps the signed-in user among its members, keyed by id.
        assertTrue(picked.getSelectedUserMap().keySet().contains(id(ann)));
    }

    @Test
    public void anEnteredAddressIsPickedAndAMalformedOneRefused() throws Exception {
        openPicker(user("ann@garsavan.test", "Ann"));
        tap(picker.findViewById(R.id.email_contacts_btn));
        tap(picker.findViewById(R.id.add_btn));
        // The request intent is kept so the e-mail screen's result can be handed back to the
        // picker below.
        Intent asked = shadowOf(picker).getNextStartedActivityForResult().intent;
        InputEmailActivity input = next(InputEmailActivity.class);
        View done = input.findViewById(R.id.title_more_btn);
        // With no address typed yet, the done button starts disabled.
        assertFalse(done.isEnabled());
        EditText address = (EditText) input.findViewById(R.id.email_address_et);
        address.setText("dan@garsavan");
        tap(done);
        assertEquals("邮箱地址格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(input.isFinishing());
        // Spaces around the address are accepted; the row below shows the address without them.
        address.setText(" dan@garsavan.test ");
        tap(done);
        assertTrue(input.isFinishing());
        shadowOf(picker).receiveResult(asked, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        // Lets the picker act on the delivered result before its e-mail list is read.
        settle();

        RecyclerView emails = (RecyclerView) picker.findViewById(R.id.email_rv);
        assertEquals("dan@garsavan.test", ((TextView) rows(emails).get(0).findViewById(R.id.email_tv)).getText().toString());
        // The user and the one address make two.
        assertEquals("确定(2)", ((TextView) picker.findViewById(R.id.title_more_btn)).getText().toString());
        tap(picker.findViewById(R.id.title_more_btn));
        SelectedMemberModel picked = (SelectedMemberModel) shadowOf(picker).getResultIntent().getSerializableExtra("selected_member_model");
        assertEquals("dan@garsavan.test", picked.getSelectedEmailContactsList().get(0).email);
    }

    @Test
    public void moreThanTwentyWithMeCannotBeConfirmed() throws Exception {
        JsonObject ann = user("ann@garsavan.test", "Ann");
        for (int i = 0; i < 20; i++) {
            // Each friend gets a distinct name, Fa through Ft, for i from 0 to 19.
            befriend(ann, user("f" + i + "@garsavan.test", "F" + (char) ('a' + i)));
        }
        openPicker(ann);
        RecyclerView friends = (RecyclerView) picker.findViewById(R.id.contacts_rv);
        waitUntil("the friends", () -> rows(friends).size() == 20);
        for (int i = 0; i < 19; i++) {
            tap(rows(friends).get(i).findViewById(R.id.root_layout));
        }
        View confirm = picker.findViewById(R.id.title_more_btn);
        // Nineteen friends and the user make twenty, which is still allowed.
        assertEquals("确定(20)", ((TextView) confirm).getText().toString());
        assertTrue(confirm.isEnabled());
        tap(rows(friends).get(19).findViewById(R.id.root_layout));
        // The twentieth friend would make twenty-one: a toast refuses it and the confirm button
        // turns disabled.
        assertEquals("超过20人无法创建会议和日程", ShadowToast.getTextOfLatestToast());
        assertFalse(confirm.isEnabled());
        assertFalse(picker.isFinishing());
    }
}
