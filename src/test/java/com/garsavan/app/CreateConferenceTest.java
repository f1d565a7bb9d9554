/*
 * Covers creating a conference from the main screen's "+". Each test starts signed in as Ann, with
 * the schedule tab already shown, on the create screen. Subject and password are set on their own
 * screens and returned with returnResult. Members are picked by e-mail and files arrive through
 * the upload screen or an RxBus event. The tests then read what the server stored, the detail that
 * opens and the schedule tab.
 */
package com.garsavan.app;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.garsavan.app.event.RxBus;
import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.conference.activities.ConferencePasswordActivity;
import com.garsavan.app.ui.conference.activities.ConferenceSubjectActivity;
import com.garsavan.app.ui.conference.create.CreateConferenceActivity;
import com.garsavan.app.ui.conference.detail.ConferenceDetailActivity;
import com.garsavan.app.ui.fileupload.FileUploadActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import server.ConferenceRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Arranging a conference from the main screen's "+": subject, password, members, files, confirm. */
public class CreateConferenceTest extends ConferenceHost {

    private MainActivity main;
    private CreateConferenceActivity create;

    /**
     * Shows the schedule tab first, then opens the create screen from the "+" on tab 1.
     */
    @Before
    public void openCreate() throws Exception {
        main = signedIn("ann@garsavan.test", "secret1");
        // The schedule tab has been shown before the conference is arranged.
        tap(main.findViewById(R.id.tab_btn2));
        create = fromPlus(main, R.id.tab_btn1, R.id.create_conference_tv, CreateConferenceActivity.class);
    }

    /**
     * Types the subject on its screen, confirms, and hands the result back to the create screen.
     */
    private void subject(String subject) {
        tap(create.findViewById(R.id.conference_subject_layout));
        ConferenceSubjectActivity screen = next(ConferenceSubjectActivity.class);
        ((EditText) screen.findViewById(R.id.et_subject)).setText(subject);
        tap(screen.findViewById(R.id.title_more_btn));
        returnResult(create, screen);
    }

    /**
     * Sets the field and taps the screen's title button, whatever screen it is.
     */
    private void confirm(EditText field, String text, Activity screen) {
        field.setText(text);
        tap(screen.findViewById(R.id.title_more_btn));
    }

    @Test
    public void arrangesItAndOpensItsDetail() {
        subject("Roadmap");
        tap(create.findViewById(R.id.conference_password_layout));
        ConferencePasswordActivity password = next(ConferencePasswordActivity.class);
        // Three digits are refused with a toast, and the screen stays open for another try.
        confirm((EditText) password.findViewById(R.id.et_password), "123", password);
        assertEquals("密码由4位数字组成", ShadowToast.getTextOfLatestToast());
        confirm((EditText) password.findViewById(R.id.et_password), "1357", password);
        returnResult(create, password);
        assertEquals("1357", ((TextView) create.findViewById(R.id.conference_password_tv)).getText().toString());

        // The grid holds me, then the add tile.
        GridView members = (GridView) create.findViewById(R.id.conference_member_gv);
        // Position 1 is the add tile that follows Ann at position 0; clicking it opens the member
        // picker.
        members.performItemClick(members.getAdapter().getView(1, null, members), 1, 1);
        settle();
        pickByEmail(create, "carl@garsavan.test");

        tap(create.findViewById(R.id.conference_file_layout));
        next(FileUploadActivity.class);
        back();

        tap(create.findViewById(R.id.title_more_btn));
        ConferenceDetailActivity detail = next(ConferenceDetailActivity.class);
        // Takes the first stored conference, which is the one this test created.
        ConferenceRoutes.Conference made = ConferenceRoutes.of(server).conferences.values().iterator().next();
        assertEquals("Roadmap", made.subject);
        assertEquals("1357", made.password);
        // Only the picked member is stored as a mail member; Ann is not in that list.
        assertEquals(Collections.singletonList("carl@garsavan.test"), made.mailMembers);
        // The detail is started with the new conference's id under "conference_id" in the "data"
        // bundle.
        assertEquals(made.id, detail.getIntent().getBundleExtra("data").getLong("conference_id"));
        TextView number = (TextView) detail.findViewById(R.id.conference_number_tv);
        waitUntil("the conference's detail", () -> made.conNo.equals(number.getText().toString()));

        // It starts now, so the schedule tab lists it on today.
        back();
        tap(main.findViewById(R.id.tab_btn2));
        waitUntil("the conference on the schedule tab", () -> find(main.findViewById(R.id.schedule_rv), "Roadmap") != null);
    }

    @Test
    public void aListedFileGoneBeforeConfirmIsLeftOut() throws Exception {
        subject("Roadmap");
        GridView members = (GridView) create.findViewById(R.id.conference_member_gv);
        members.performItemClick(members.getAdapter().getView(1, null, members), 1, 1);
        settle();
        pickByEmail(create, "carl@garsavan.test");
        File notes = new File(app.getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "agenda".getBytes());
        // Adds the file to the create screen through the same event the file share posts.
        RxBus.getInstance().post("event_conference_file_share", notes.getPath());
        settle();
        // The assert checks the file is really gone before confirming.
        assertTrue(notes.delete());

        tap(create.findViewById(R.id.title_more_btn));
        next(ConferenceDetailActivity.class);
        ConferenceRoutes.Conference made = ConferenceRoutes.of(server).conferences.values().iterator().next();
        assertEquals("Roadmap", made.subject);
        // The missing file is left out, so the stored conference has no attachments.
        assertTrue(made.attachments.isEmpty());
    }

    @Test
    public void confirmNeedsASubjectAndTwoMembers() {
        // With no subject, the subject warning comes first.
        tap(create.findViewById(R.id.title_more_btn));
        assertEquals(create.getString(R.string.create_conference_warn_subject), ShadowToast.getTextOfLatestToast());
        subject("Roadmap");
        tap(create.findViewById(R.id.title_more_btn));
        // With a subject but only Ann as member, the member-number warning follows.
        assertEquals(create.getString(R.string.create_conference_warn_member_number), ShadowToast.getTextOfLatestToast());
        // Neither refusal reaches the server or opens a screen.
        assertTrue(ConferenceRoutes.of(server).conferences.isEmpty());
        assertTrue(shadowOf(app).getNextStartedActivity() == null);
    }
}
