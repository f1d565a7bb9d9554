/*
 * Adds a contact to the blacklist through the add screen reached from the user page. After Bob is
 * ticked, the list's rows are bound again and the tick must stay on Bob alone. Confirming shows a
 * question dialog, and its positive button closes the add screen. The picks helper maps each shown
 * row's name to its check box.
 */
package com.garsavan.app;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.blacklist.addblacklist.BlackListAddActivity;
import com.garsavan.app.ui.blacklist.blacklist.BlackListActivity;
import com.garsavan.app.ui.user.UserActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Adding to the blacklist: the add screen lists the contacts, the one picked stays ticked, confirming asks, then closes. */
public class BlackListTest extends SocialHost {

    @Test
    public void aPickedContactIsConfirmed() throws Exception {
        JsonObject ann = user("ann@garsavan.test", "Ann");
        befriend(ann, user("bob@garsavan.test", "Bob"));
        befriend(ann, user("cat@garsavan.test", "Cat"));
        MainActivity main = signedIn(ann);
        tap(main.findViewById(R.id.title_head_iv));
        tap(next(UserActivity.class).findViewById(R.id.blacklist_tv));
        tap(next(BlackListActivity.class).findViewById(R.id.title_more_btn));
        BlackListAddActivity add = next(BlackListAddActivity.class);
        RecyclerView contacts = (RecyclerView) add.findViewById(R.id.contacts_rv);
        // Both friends, Bob and Cat, must be listed before one can be picked.
        waitUntil("the contacts", () -> rows(contacts).size() == 2);
        tap(picks(contacts).get("Bob"));

        // The rows are bound again, as when the list scrolls: the tick stays with Bob.
        contacts.getAdapter().notifyDataSetChanged();
        // The map is built afresh after the rebind, so it reads the check boxes as they are now
        // shown, not the ones tapped.
        Map<String, CheckBox> picks = picks(contacts);
        assertTrue(picks.get("Bob").isChecked());
        assertFalse(picks.get("Cat").isChecked());

        tap(add.findViewById(R.id.title_more_btn));
        // Confirming must first ask with this exact message before anything closes.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("加入黑名单，你将不再收到对方的消息，并且你们相互看不到对方沃客圈的更新",
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(add.isFinishing());
    }

    /** Each shown contact's name and its tick box. */
    private static Map<String, CheckBox> picks(RecyclerView contacts) {
        // Names are the keys, so two rows with the same name would leave only the later check box.
        Map<String, CheckBox> picks = new HashMap<>();
        for (View row : rows(contacts)) {
            picks.put(((TextView) row.findViewById(R.id.name_tv)).getText().toString(), (CheckBox) row.findViewById(R.id.black_cb));
        }
        return picks;
    }
}
