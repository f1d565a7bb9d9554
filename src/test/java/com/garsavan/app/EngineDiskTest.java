/*
 * Drives the cloud-disk screen end to end: setup passes the licence, signs Ann up, seeds her
 * server disk with a Reports folder and plan.docx, registers her, and waits until both names are
 * in the local file table before it opens the file manager. Each test then acts on the list (pull
 * to refresh, new folder, long-press delete, rename, upload, download) and checks up to three
 * places: the list's rows, the local table through stored, and the server through cloudNames. The
 * fields are filled again by openDisk before every test, and the folder test reassigns files and
 * list after it reopens the screen.
 */
package com.garsavan.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;

import com.garsavan.app.data.repository.FileDiskRepository;
import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.filemanager.main.FileManagerActivity;
import com.garsavan.app.ui.filemanager.upload.UploadActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import cube.core.CubeSettings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My cloud disk behind the licence check: each action of the disk page reaches the engine's file
 * server (the replacement), and the engine's reports keep the list and tb_file current.
 */
public class EngineDiskTest extends FilesHost {

    /**
     * Uploaded as plan.docx in setup; the download test compares the fetched copy with these same
     * bytes.
     */
    private static final byte[] PLAN = "the plan".getBytes();

    /**
     * cube is Ann's tenant cube, which addresses every server-side cloud call; reports is the sn
     * the server gave the Reports folder, used to delete it and to list what is inside it.
     */
    private String cube, reports;
    private MainActivity main;
    private FileManagerActivity files;
    private View list;

    /**
     * The server's disk is seeded before registered(ann), so the app's first sync after
     * registration already finds both entries.
     */
    @Before
    public void openDisk() throws Exception {
        licencePassed();
        JsonObject ann = signUp("ann@garsavan.test", "secret1");
        cube = ann.getAsJsonObject("tenant").get("cube").getAsString();
        // The sn in the mkdir answer's data is the folder's handle in later server calls.
        reports = cloud(cube, "/file/mkdir", "name", "Reports").getAsJsonObject("data").get("sn").getAsString();
        cloudUpload(cube, "", "plan.docx", PLAN);
        main = registered(ann);
        // Opening the screen only after both names are in tb_file makes every test start from a
        // list that holds plan.docx and Reports.
        waitUntil("the cloud disk's sync", () -> stored("plan.docx") && stored("Reports"));
        files = fromPlus(main, R.id.tab_btn1, R.id.file_manager_tv, FileManagerActivity.class);
        list = files.findViewById(R.id.myfiles_recyclerview);
        row(list, "plan.docx");
    }

    /**
     * The server is changed behind the app's back, and only the refresh can bring the list and
     * tb_file back in line with it.
     */
    @Test
    public void pullToRefreshShowsWhatTheServerHolds() throws Exception {
        cloudUpload(cube, "", "notes.txt", new byte[3]);
        // The batch delete takes its sns as a JSON array written into a string.
        cloud(cube, "/file/delete/batch", "sns", "[\"" + reports + "\"]");
        pullDown((SwipeRefreshLayout) files.findViewById(R.id.my_file_refresh_layout));
        row(list, "notes.txt");
        // Two rows are left, plan.docx and notes.txt, once the deleted folder's row is gone.
        waitUntil("the list without the folder", () -> names(list).size() == 2);
        waitUntil("tb_file as the server", () -> stored("notes.txt") && !stored("Reports"));
    }

    @Test
    public void newFolderIsMadeOnTheServerAndAnExistingOneIsReported() throws Exception {
        tap(files.findViewById(R.id.new_folder_layout));
        answer(dialog(), "Drafts", DialogInterface.BUTTON_POSITIVE);
        row(list, "Drafts");
        assertTrue(stored("Drafts"));
        assertTrue(cloudNames(cube, "").contains("Drafts"));

        cloud(cube, "/file/mkdir", "name", "Archive");
        // Reopened, My files hears the engine's refusal once.
        files.onBackPressed();
        // Lets the back press finish before My files is opened again through the plus menu.
        settle();
        files = fromPlus(main, R.id.tab_btn1, R.id.file_manager_tv, FileManagerActivity.class);
        list = files.findViewById(R.id.myfiles_recyclerview);
        row(list, "Drafts");
        // Clearing the toasts first means the count below includes only toasts from this second
        // attempt.
        ShadowToast.reset();
        tap(files.findViewById(R.id.new_folder_layout));
        answer(dialog(), "Archive", DialogInterface.BUTTON_POSITIVE);
        waitUntil("the refusal", () -> "文件夹已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, ShadowToast.shownToastCount());
        // Three rows, plan.docx, Reports and Drafts, so the name the server refused adds no row.
        assertEquals(3, names(list).size());
    }

    @Test
    public void deleteRemovesTheFileEverywhere() throws Exception {
        row(list, "plan.docx").performLongClick();
        settle();
        // The confirm dialog has no text to type, so only its positive button is pressed.
        answer(dialog(), null, DialogInterface.BUTTON_POSITIVE);
        waitUntil("the list without it", () -> names(list).size() == 1);
        assertFalse(stored("plan.docx"));
        // The server's root holds nothing but the folder once the file is deleted.
        assertEquals(Arrays.asList("Reports"), cloudNames(cube, ""));
    }

    @Test
    public void renameRenamesOnTheServerAndInTheList() throws Exception {
        tap(row(list, "plan.docx").findViewById(R.id.ibt_myfiles_more));
        tap(files.findViewById(R.id.rename_tv));
        answer(dialog(), "budget.docx", DialogInterface.BUTTON_POSITIVE);
        row(list, "budget.docx");
        assertTrue(stored("budget.docx") && !stored("plan.docx"));
        assertTrue(cloudNames(cube, "").contains("budget.docx"));
    }

    @Test
    public void uploadPutsThePickedFileInTheOpenFolder() throws Exception {
        // Opening Reports first makes it the folder the upload must land in, which the server is
        // asked about by its sn.
        tap(row(list, "Reports"));
        upload("notes.txt");
        row(list, "notes.txt");
        assertEquals(Arrays.asList("notes.txt"), cloudNames(cube, reports));
        assertTrue(stored("notes.txt"));
    }

    @Test
    public void uploadKeepsAPercentAndAnAmpersandInTheFileName() throws Exception {
        // A percent sign and an ampersand have meaning in encoded URLs and form fields; the name
        // must survive the round trip unchanged.
        upload("R&D 50%.txt");
        row(list, "R&D 50%.txt");
        assertTrue(cloudNames(cube, "").contains("R&D 50%.txt"));
    }

    /** A 10-byte file of that name on the card is picked on the upload screen and sent to the open folder. */
    private void upload(String name) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Ten zero bytes are written at the external storage root.
        Files.write(new File(Environment.getExternalStorageDirectory(), name).toPath(), new byte[10]);
        tap(files.findViewById(R.id.up_load_layout));
        UploadActivity upload = next(UploadActivity.class);
        tap(row(upload.findViewById(R.id.path_rv), name));
        tap(upload.findViewById(R.id.upload_btn));
        returned();
    }

    @Test
    public void downloadFetchesTheFileAndItsRowOpensIt() throws Exception {
        tap(row(list, "plan.docx").findViewById(R.id.ibt_myfiles_more));
        tap(files.findViewById(R.id.download_tv));
        // The loading dialog is taken right after the tap, so the wait can watch that same dialog
        // close.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil("the loading to end", () -> !loading.isShowing());
        File fetched = new File(CubeSettings.getFileYunPath(), "plan.docx");
        assertArrayEquals(PLAN, Files.readAllBytes(fetched.toPath()));
        tap(files.findViewById(R.id.select_cancel_tv));
        // The tap is repeated inside the wait until an activity start is queued; peek leaves that
        // start queued, so the get below still finds it.
        waitUntil("the row to open the copy", () -> {
            tap(row(list, "plan.docx"));
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        assertEquals(Uri.fromFile(fetched), shadowOf(app).getNextStartedActivity().getData());
    }

    /**
     * True when the DAO finds at least one record with that name.
     */
    private static boolean stored(String name) {
        return !FileDiskRepository.getInstance().getDao().queryByName(name).isEmpty();
    }

    /**
     * Drags a finger down the list from its top, as a user pulls it to refresh; the layout calls its
     * listener when its spinner's animation ends, which takes a drawn frame Robolectric does not make.
     */
    private static void pullDown(SwipeRefreshLayout layout) throws Exception {
        // Every event of the gesture shares this down time, so the layout sees them as one drag.
        long down = SystemClock.uptimeMillis();
        touch(layout, down, MotionEvent.ACTION_DOWN, 10);
        // Twenty moves 40 px apart, each after 16 ms of main-looper time, carry the finger from y
        // 10 to 810 (10 + 20 × 40).
        for (int i = 1; i <= 20; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            touch(layout, down, MotionEvent.ACTION_MOVE, 10 + i * 40);
        }
        touch(layout, down, MotionEvent.ACTION_UP, 810);
        assertTrue(layout.isRefreshing());
        // Robolectric draws no frame, so the private mListener is read by reflection and its
        // onRefresh is called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private static void touch(View view, long down, int action, float y) {
        // The touch lands at the view's horizontal centre; the final argument sets no meta-state
        // keys.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, view.getWidth() / 2f, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to MotionEvent's pool once the view has handled it.
        event.recycle();
    }
}
