/*
 * Covers a conference's detail screen as seen by Ann after she signs in. Conferences are created
 * on the server by arrange() and opened with detail(). The tests check the fields shown, copying
 * the number, the member and file screens, and cancelling. They also check when the cancel button
 * is hidden and how joining handles the password.
 */
package com.garsavan.app;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.view.View;
import android.widget.TextView;

import com.garsavan.app.ui.user.freinddetail.FriendDetailActivity;
import com.garsavan.app.ui.conference.conferencefile.ConferenceFileActivity;
import com.garsavan.app.ui.conference.detail.ConferenceDetailActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ConferenceRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A conference's detail: its fields, the number copied, its files, the cancel rule and the join. */
public class ConferenceDetailTest extends ConferenceHost {

    /**
     * Every test starts with Bob and Ann signed up and Ann at the main screen, which detail()
     * needs.
     */
    @Before
    public void signIn() throws Exception {
        annSignedIn();
    }

    /**
     * Reads a TextView's text by its id on the detail screen.
     */
    private static String text(ConferenceDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheConferenceCopiesItsNumberAndThePresenterCancelsIt() throws Exception {
        // One hour ahead, with password 1234, founded by Ann with Bob, so the member count reads
        // "2人".
        JsonObject conference = arrange(ann, "Budget", "1234", System.currentTimeMillis() + 3600000, "[]", id(bob));
        ConferenceDetailActivity detail = detail(conference);
        assertEquals("Budget", text(detail, R.id.conference_name_tv));
        assertEquals(conference.get("conNo").getAsString(), text(detail, R.id.conference_number_tv));
        assertEquals("1234", text(detail, R.id.conference_password_tv));
        assertEquals("2人", text(detail, R.id.conference_member_tv));
        // Tapping the number row puts the conference number on the clipboard as its first item.
        tap(detail.findViewById(R.id.conference_number_layout));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(conference.get("conNo").getAsString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        GridView members = (GridView) detail.findViewById(R.id.conference_member_gv);
        // Clicks the first member tile, which opens that member's friend detail.
        members.performItemClick(members.getAdapter().getView(0, null, members), 0, 0);
        next(FriendDetailActivity.class);
        back();
        tap(detail.findViewById(R.id.conference_file_layout));
        next(ConferenceFileActivity.class);
        back();
        tap(detail.findViewById(R.id.cancel_conference_tv));
        waitUntil("the cancelled state", () -> detail.getString(R.string.conference_canceled).equals(text(detail, R.id.conference_status_tv)));
        // The server's record of the conference holds state 1002 after the cancel.
        assertEquals(1002, ConferenceRoutes.of(server).conferences.get(conference.get("conferenceId").getAsLong()).state());
    }

    @Test
    public void onlyThePresenterCancelsAndOnlyMoreThanTenMinutesAhead() throws Exception {
        // Five minutes ahead is inside the ten-minute limit, so even the founder gets no cancel
        // button.
        ConferenceDetailActivity soon = detail(arrange(ann, "Soon", "", System.currentTimeMillis() + 5 * 60000, "[]", id(bob)));
        assertEquals(View.GONE, soon.findViewById(R.id.cancel_conference_tv).getVisibility());
        assertEquals(soon.getString(R.string.conference_no_start), text(soon, R.id.conference_status_tv));
        // Bob's conference, an hour ahead: Ann is not its presenter, so the button stays hidden.
        ConferenceDetailActivity others = detail(arrange(bob, "Bob's", "", System.currentTimeMillis() + 3600000, "[]", id(ann)));
        assertEquals(View.GONE, others.findViewById(R.id.cancel_conference_tv).getVisibility());
        assertEquals(others.getString(R.string.conference_no_start), text(others, R.id.conference_status_tv));
    }

    /** Taps join and answers the password dialog. */
    private void password(View join, String password) {
        tap(join);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's input field is found by walking its view tree, since the test has no id for
        // it.
        editText(dialog.getWindow().getDecorView()).setText(password);
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Depth-first search that returns the first EditText under the view, or null when there is
     * none; a leaf that is not a ViewGroup ends the loop at once.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void joiningAsksThePasswordAndMeetsTheClosedEngine() throws Exception {
        // Began one minute ago, so the join row is visible.
        ConferenceDetailActivity detail = detail(arrange(ann, "Now", "4321", System.currentTimeMillis() - 60000, "[]", id(bob)));
        View join = detail.findViewById(R.id.join_conference_layout);
        assertEquals(View.VISIBLE, join.getVisibility());
        password(join, "1111");
        // A wrong password is answered with this toast.
        assertEquals("会议密码错误", ShadowToast.getTextOfLatestToast());
        // Clears the last toast so the null check below reflects only the second attempt.
        ShadowToast.reset();
        password(join, "4321");
        // The engine is shut behind the licence check: it takes no call, and no conference screen opens.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
