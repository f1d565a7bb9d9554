/*
 * Tests a conference's file list, which is reached from its detail screen. Each conference is
 * arranged with two attachments, and files() waits until both rows show. One test adds and deletes
 * a file. The others check that add is hidden and delete is disabled within ten minutes of the
 * start. They also cover what happens when that deadline passes while the screen is covered, and
 * after the screen is closed.
 */
package com.garsavan.app;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garsavan.app.ui.conference.conferencefile.ConferenceFileActivity;
import com.garsavan.app.ui.conference.detail.ConferenceDetailActivity;
import com.garsavan.app.ui.fileupload.FileUploadActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import server.ConferenceRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A conference's files, from its detail: the list, adding one and deleting one. */
public class ConferenceFileTest extends ConferenceHost {

    @Before
    public void signIn() throws Exception {
        annSignedIn();
    }

    /**
     * Waits for exactly two rows, matching the two attachments each test arranges.
     */
    private ConferenceFileActivity files(JsonObject conference) {
        ConferenceDetailActivity detail = detail(conference);
        tap(detail.findViewById(R.id.conference_file_layout));
        ConferenceFileActivity files = next(ConferenceFileActivity.class);
        RecyclerView list = (RecyclerView) files.findViewById(R.id.conference_file_recyclerview);
        waitUntil("the files", () -> list.getChildCount() == 2);
        return files;
    }

    @Test
    public void listsTheFilesAddsAndDeletes() throws Exception {
        JsonObject conference = arrange(ann, "Review", "", System.currentTimeMillis() + 3600000, "[\"plan.pdf\",\"notes.txt\"]", id(bob));
        ConferenceFileActivity files = files(conference);
        RecyclerView list = (RecyclerView) files.findViewById(R.id.conference_file_recyclerview);
        assertEquals("plan.pdf", ((TextView) list.getChildAt(0).findViewById(R.id.conference_file_name_tv)).getText().toString());
        // The add row only opens the upload screen; back returns to the list unchanged.
        tap(files.findViewById(R.id.add_file_layout));
        next(FileUploadActivity.class);
        back();
        TextView choose = (TextView) files.findViewById(R.id.title_more_btn);
        // The title button switches to choosing mode, which shows the delete button.
        tap(choose);
        waitUntil("the file actions", () -> files.findViewById(R.id.delete_btn).isShown());
        // Back leaves the choice; choosing opens it again.
        files.onBackPressed();
        waitUntil("the file actions hidden", () -> !files.findViewById(R.id.delete_btn).isShown());
        // After back leaves choosing mode, the title reads the choose string again.
        assertEquals(files.getString(R.string.choose), choose.getText().toString());
        tap(choose);
        waitUntil("the file actions", () -> files.findViewById(R.id.delete_btn).isShown());
        // Checks the first row, plan.pdf, then deletes it; the list and the server's attachments
        // both end with notes.txt alone.
        tap(list.getChildAt(0).findViewById(R.id.conference_file_cb));
        tap(files.findViewById(R.id.delete_btn));
        waitUntil("the list without the deleted file", () -> list.getChildCount() == 1);
        assertEquals("notes.txt", ((TextView) list.getChildAt(0).findViewById(R.id.conference_file_name_tv)).getText().toString());
        assertEquals(Collections.singletonList("notes.txt"),
                ConferenceRoutes.of(server).conferences.get(conference.get("conferenceId").getAsLong()).attachments);
    }

    @Test
    public void filesStayAsTheyAreFromTenMinutesBeforeTheStart() throws Exception {
        // Five minutes ahead, the list still shows, but add is hidden and delete disabled.
        ConferenceFileActivity files = files(arrange(ann, "Soon", "", System.currentTimeMillis() + 5 * 60000, "[\"plan.pdf\",\"notes.txt\"]", id(bob)));
        assertEquals(View.GONE, files.findViewById(R.id.add_file_layout).getVisibility());
        assertFalse(files.findViewById(R.id.delete_btn).isEnabled());
    }

    @Test
    public void editingEndsAtTheDeadlineAndStaysEndedOnReturn() throws Exception {
        ConferenceFileActivity files = files(arrange(ann, "Later", "", System.currentTimeMillis() + 11 * 60000, "[\"plan.pdf\",\"notes.txt\"]", id(bob)));
        tap(files.findViewById(R.id.add_file_layout));
        next(FileUploadActivity.class);
        // Eleven minutes ahead minus two idled minutes leaves nine, so the ten-minute deadline
        // passes while the upload screen is in front.
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        back();
        // On return, delete is disabled.
        assertFalse(files.findViewById(R.id.delete_btn).isEnabled());
    }

    @Test
    public void aClosedScreenIsLeftAsItWasAtTheDeadline() throws Exception {
        ConferenceFileActivity files = files(arrange(ann, "Later", "", System.currentTimeMillis() + 11 * 60000, "[\"plan.pdf\",\"notes.txt\"]", id(bob)));
        View delete = files.findViewById(R.id.delete_btn);
        assertTrue(delete.isEnabled());
        back();
        // The same two minutes pass after the screen is closed, and its delete view keeps the
        // enabled state it had.
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertTrue(delete.isEnabled());
    }
}
