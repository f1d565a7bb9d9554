/*
 * Covers the file manager's received tab. Before the screen opens, two chat file records are added
 * to the disk repository, each pointing at a file written to the app's files directory. Setup
 * switches to the second tab and waits for its list. The tests then select rows through their more
 * buttons and drive the delete confirmation, the save-to-disk screen and the share screen.
 */
package com.garsavan.app;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.garsavan.app.data.repository.FileDiskRepository;
import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.filemanager.main.FileManagerActivity;
import com.garsavan.app.ui.filemanager.savedisk.SaveToDiskActivity;
import com.garsavan.app.ui.filemanager.share.ShareFileActivity;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import cube.service.message.FileMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Files received in chats, on the file manager's second tab: delete, save to my disk, share. */
public class FileReceiveTest extends FilesHost {

    private FileManagerActivity files;
    private View list;

    @Before
    public void openReceived() throws Exception {
        MainActivity main = signedIn("ann@garsavan.test", "secret1");
        received("contract.pdf");
        received("minutes.txt");
        files = fromPlus(main, R.id.tab_btn1, R.id.file_manager_tv, FileManagerActivity.class);
        tap(find(files.findViewById(R.id.tabs), "我收到的"));
        list = files.findViewById(R.id.file_receive_recyclerview);
        // Waiting for the second record means both rows are loaded before any test taps one.
        row(list, "minutes.txt");
    }

    @Test
    public void deleteRemovesTheRecord() {
        tap(row(list, "contract.pdf").findViewById(R.id.ibt_myfiles_more));
        assertEquals("已选中1个", ((TextView) files.findViewById(R.id.select_num_tv)).getText().toString());
        // On this tab the operation bar offers save to disk and hides rename.
        assertTrue(files.findViewById(R.id.save_to_disk_tv).isShown());
        assertFalse(files.findViewById(R.id.rename_tv).isShown());
        tap(files.findViewById(R.id.delete_tv));
        assertEquals("确定要删除这1个文件吗？", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // With a null text nothing is typed, so only the positive button is pressed.
        answer(dialog(), null, DialogInterface.BUTTON_POSITIVE);
        // Deletion finishes asynchronously. The list drops from 2 rows to 1, and select mode ends
        // with it.
        waitUntil("the list without it", () -> names(list).size() == 1);
        row(list, "minutes.txt");
        assertFalse(files.findViewById(R.id.select_head_layout).isShown());
    }

    @Test
    public void allSelectedAreSavedToMyDisk() {
        tap(row(list, "contract.pdf").findViewById(R.id.ibt_myfiles_more));
        tap(files.findViewById(R.id.select_all_tv));
        assertEquals("已选中2个", ((TextView) files.findViewById(R.id.select_num_tv)).getText().toString());
        tap(files.findViewById(R.id.save_to_disk_tv));
        SaveToDiskActivity save = next(SaveToDiskActivity.class);
        tap(save.findViewById(R.id.move_layout));
        // The save screen finishes only after the engine answers the upload, so this wait covers
        // that round trip.
        waitUntil("the engine's answer to the upload", save::isFinishing);
    }

    @Test
    public void shareSendsTheFileToAChat() {
        tap(row(list, "minutes.txt").findViewById(R.id.ibt_myfiles_more));
        tap(files.findViewById(R.id.share_tv));
        ShareFileActivity share = next(ShareFileActivity.class);
        // The share screen learns where it was opened from through tabType in its data bundle, and
        // the received tab passes 4.
        assertEquals(4, share.getIntent().getBundleExtra("data").getInt("tabType"));
    }

    /** A chat's file message was received and its file downloaded, as the chat records it. */
    private void received(String name) throws Exception {
        // Writes 100 zero bytes, so the record points at a real file already present on the
        // device.
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[100]);
        }
        FileDiskRepository.getInstance().add(new FileMessage(file, "ann", "bob"));
    }
}
