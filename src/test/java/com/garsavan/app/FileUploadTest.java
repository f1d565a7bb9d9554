package com.garsavan.app;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garsavan.app.ui.MainActivity;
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

    private CreateConferenceActivity conference;
    private FileUploadActivity picker;
    private View list;

    @Before
    public void openPicker() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        write(new File(storage, "Documents/agenda.pdf"), 2048);
        write(new File(storage, "Documents/minutes.txt"), 1024);
        write(new File(storage, "notes.txt"), 10);
        MainActivity main = signedIn("ann@garsavan.test", "secret1");
        conference = fromPlus(main, R.id.tab_btn1, R.id.create_conference_tv, CreateConferenceActivity.class);
        tap(conference.findViewById(R.id.conference_file_layout));
        picker = next(FileUploadActivity.class);
        list = picker.findViewById(R.id.director_file_rv);
    }

    @Test
    public void pickedFilesReachTheConference() {
        tap(row(list, "Documents"));
        tap(row(list, "agenda.pdf"));
        tap(row(list, "minutes.txt"));
        TextView total = (TextView) picker.findViewById(R.id.total_size);
        assertEquals("总大小：3.07 kB", total.getText().toString());
        tap(picker.findViewById(R.id.send_btn));
        assertTrue(picker.isFinishing());
        ListView attachments = (ListView) conference.findViewById(R.id.conference_file_lv);
        assertEquals(2, attachments.getAdapter().getCount());
    }

    @Test
    public void backKeyInAFolderGoesUpAndStaysOpen() {
        tap(row(list, "Documents"));
        picker.onBackPressed();
        settle();
        assertFalse(picker.isFinishing());
        row(list, "notes.txt");
    }

    private static void write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }
}
