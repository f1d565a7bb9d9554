/*
 * Exercises the local file picker against mounted external storage holding a Documents folder with
 * two files, plus one top-level file. Most tests reach the picker from the new-conference screen's
 * attachment row. One starts it the way the chat does, with the chat's request code, and there
 * send allows only a single file. Tapping a row enters a folder or toggles a file, and the back
 * key walks up one folder level.
 */
package com.garsavan.app;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.chat.ChatActivity;
import com.garsavan.app.ui.conference.create.CreateConferenceActivity;
import com.garsavan.app.ui.fileupload.FileUploadActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Picking local files: a new conference's attachments are chosen from the phone's storage. */
public class FileUploadTest extends FilesHost {

    private MainActivity main;
    private CreateConferenceActivity conference;
    private FileUploadActivity picker;
    private View list;

    @Before
    public void openPicker() throws Exception {
        // Storage is marked mounted before its directory is looked up and the files below are
        // written into it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        write(new File(storage, "Documents/agenda.pdf"), 2048);
        write(new File(storage, "Documents/minutes.txt"), 1024);
        write(new File(storage, "notes.txt"), 10);
        main = signedIn("ann@garsavan.test", "secret1");
    }

    private void openFromConference() {
        conference = fromPlus(main, R.id.tab_btn1, R.id.create_conference_tv, CreateConferenceActivity.class);
        tap(conference.findViewById(R.id.conference_file_layout));
        picker = next(FileUploadActivity.class);
        list = picker.findViewById(R.id.director_file_rv);
    }

    @Test
    public void pickedFilesReachTheConference() {
        openFromConference();
        tap(row(list, "Documents"));
        tap(row(list, "agenda.pdf"));
        tap(row(list, "minutes.txt"));
        TextView total = (TextView) picker.findViewById(R.id.total_size);
        // 2048 + 1024 = 3072 bytes shows as 3.07 kB, so the total counts 1000 bytes to a kB and
        // keeps two decimals.
        assertEquals("总大小：3.07 kB", total.getText().toString());
        tap(picker.findViewById(R.id.send_btn));
        assertTrue(picker.isFinishing());
        ListView attachments = (ListView) conference.findViewById(R.id.conference_file_lv);
        // Send finishes the picker and hands both picked files back to the conference's attachment
        // list.
        assertEquals(2, attachments.getAdapter().getCount());
    }

    @Test
    public void backKeyInAFolderGoesUpAndStaysOpen() {
        openFromConference();
        tap(row(list, "Documents"));
        // Back inside Documents goes up to the storage root, where notes.txt shows, instead of
        // finishing the picker.
        picker.onBackPressed();
        settle();
        assertFalse(picker.isFinishing());
        row(list, "notes.txt");
    }

    @Test
    public void chatPicksOneFileEvenAfterLookingIntoAFolder() {
        // As the chat's file button starts it.
        FileUploadActivity.start(main, ChatActivity.REQUEST_CODE_LOCAL_IMAGE);
        picker = next(FileUploadActivity.class);
        list = picker.findViewById(R.id.director_file_rv);
        View send = picker.findViewById(R.id.send_btn);
        tap(row(list, "notes.txt"));
        // Send is enabled with one file chosen, and entering a folder disables it. After going
        // back, picking notes.txt at the root enables it again.
        assertTrue(send.isEnabled());
        tap(row(list, "Documents"));
        assertFalse(send.isEnabled());
        picker.onBackPressed();
        settle();
        tap(row(list, "notes.txt"));
        assertTrue(send.isEnabled());
    }

    private static void write(File file, int size) throws Exception {
        // Creates Documents when needed. The file is filled with size zero bytes, so its length is
        // exactly size.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }
}
