package com.garsavan.app;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.blacklist.addblacklist.BlackListAddActivity;
import com.garsavan.app.ui.blacklist.blacklist.BlackListActivity;
import com.garsavan.app.ui.user.UserActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/** The blacklist's add screen lists the contacts to choose from; confirming asks, then closes. */
public class BlackListTest extends SocialHost {

    @Test
    public void addScreenListsTheContacts() throws Exception {
        JsonObject ann = user("ann@garsavan.test", "Ann");
        befriend(ann, user("bob@garsavan.test", "Bob"));
        befriend(ann, user("cat@garsavan.test", "Cat"));
        MainActivity main = signedIn(ann);
        tap(main.findViewById(R.id.title_head_iv));
        tap(next(UserActivity.class).findViewById(R.id.blacklist_tv));
        tap(next(BlackListActivity.class).findViewById(R.id.title_more_btn));
        BlackListAddActivity add = next(BlackListAddActivity.class);
        RecyclerView contacts = (RecyclerView) add.findViewById(R.id.contacts_rv);
        waitUntil("the contacts", () -> rows(contacts).size() == 2);
        List<String> names = new ArrayList<>();
        for (View row : rows(contacts)) {
            names.add(((TextView) row.findViewById(R.id.name_tv)).getText().toString());
        }
        assertTrue(names.contains("Bob") && names.contains("Cat"));

        tap(add.findViewById(R.id.title_more_btn));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(add.isFinishing());
    }
}
