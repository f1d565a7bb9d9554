/*
 * Checks the guest path into a conference from the logged-out landing page. Before each test Ann
 * arranges a conference that Bob is invited to, the app is launched fresh, and the guide is swiped
 * to the end to reach the landing page and its join screen. `join` fills the account, the
 * conference number, the password and, if still editable, a display name. The tests cover a new
 * guest being saved, a known account filling and locking its name, and a wrong password.
 */
package com.garsavan.app;

import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.garsavan.app.session.AppSettings;
import com.garsavan.app.ui.introduction.IntroductionActivity;
import com.garsavan.app.ui.conference.detail.ConferenceDetailActivity;
import com.garsavan.app.ui.conference.quickconference.QuickConferenceActivity;
import com.garsavan.app.ui.login.LoginStartActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** A guest joins a conference by its number from the logged-out landing page. */
public class QuickConferenceTest extends ConferenceHost {

    /**
     * The server's record of the arranged conference; `join` reads its "conNo".
     */
    private JsonObject conference;
    private QuickConferenceActivity quick;

    @Before
    public void arrangeAndOpen() throws Exception {
        // `ann` and `bob` are inherited from `ConferenceHost`.
        ann = signUp("ann@garsavan.test", "secret1");
        bob = signUp("bob@garsavan.test", "secret2");
        // Names Bob's account "Bob", which the known-account test expects in the name field.
        post("/tenant/update", "token", bob.get("token").getAsString(), "id", String.valueOf(id(bob)), "name", "Bob");
        // Ann hosts "Launch" with password "2468", starting a minute ago, with Bob invited.
        conference = arrange(ann, "Launch", "2468", System.currentTimeMillis() - 60000, "[]", id(bob));
        // A fresh install: the splash starts the engine, the guide leads to the landing page.
        launch();
        IntroductionActivity guide = next(IntroductionActivity.class);
        ViewPager pages = (ViewPager) guide.findViewById(R.id.view_pager);
        // Swipes page by page up to the last guide page before the enter button is tapped.
        while (pages.getCurrentItem() < pages.getAdapter().getCount() - 1) {
            swipeLeft(pages);
        }
        tap(guide.findViewById(R.id.into_btn));
        LoginStartActivity start = next(LoginStartActivity.class);
        tap(start.findViewById(R.id.join_conference_btn));
        quick = next(QuickConferenceActivity.class);
    }

    private void join(String account, String password) {
        ((EditText) quick.findViewById(R.id.account_et)).setText(account);
        ((EditText) quick.findViewById(R.id.conference_no_et)).setText(conference.get("conNo").getAsString());
        ((EditText) quick.findViewById(R.id.conference_password_et)).setText(password);
        EditText name = (EditText) quick.findViewById(R.id.display_name_et);
        // A known account locks the name field, so it is typed only while it is editable.
        if (name.isEnabled()) {
            name.setText("Gus");
        }
        tap(quick.findViewById(R.id.join_conference_btn));
    }

    @Test
    public void theGuestIsSavedAndSeesTheConference() {
        join("guest@garsavan.test", "2468");
        ConferenceDetailActivity detail = next(ConferenceDetailActivity.class);
        assertEquals(2, detail.getIntent().getBundleExtra("data").getInt("conference_flag"));
        // The guest's typed name and account are stored as the current user.
        assertEquals("Gus", AppSettings.getUserInfo().name);
        assertEquals("guest@garsavan.test", AppSettings.getUserInfo().email);
        TextView subject = (TextView) detail.findViewById(R.id.conference_name_tv);
        waitUntil("the conference's detail", () -> "Launch".equals(subject.getText().toString()));
    }

    @Test
    public void aKnownAccountBringsItsNameAndLocksIt() {
        EditText account = (EditText) quick.findViewById(R.id.account_et);
        EditText name = (EditText) quick.findViewById(R.id.display_name_et);
        // Moving focus from the account to the name field makes the screen look up the account;
        // Bob's name then fills the field and locks it.
        account.requestFocus();
        account.setText("bob@garsavan.test");
        name.requestFocus();
        waitUntil("the account's name", () -> !name.isEnabled());
        assertEquals("Bob", name.getText().toString());
        join("bob@garsavan.test", "2468");
        next(ConferenceDetailActivity.class);
        assertEquals("Bob", AppSettings.getUserInfo().name);
        // The stored user is Bob's server account, not a new guest.
        assertEquals(id(bob), AppSettings.getUserInfo().id);
    }

    @Test
    public void aWrongPasswordIsRefused() {
        // "1357" is not the conference's "2468"; a toast answers and no screen opens.
        join("guest@garsavan.test", "1357");
        waitUntil("the server's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("会议密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(org.robolectric.Shadows.shadowOf(app).getNextStartedActivity());
    }
}
