package com.garsavan.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.garsavan.app.data.model.viewmodel.FileListViewModel;
import com.garsavan.app.event.RxBus;
import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.filemanager.filedisk.FileDiskFragment;
import com.garsavan.app.ui.filemanager.main.FileManagerActivity;
import com.garsavan.app.ui.filemanager.share.ShareFileActivity;
import com.garsavan.app.ui.filemanager.upload.UploadActivity;
import com.garsavan.app.ui.filemanager.utils.FileManagerUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;

import cube.service.file.FileType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * My cloud disk, from the program's start: the licence check keeps the engine unregistered and no
 * file server answers it, so the disk shows what tb_file holds and each server action ends in the
 * engine's failure.
 */
public class FileDiskTest extends FilesHost {

    private FileManagerActivity files;
    private View list;

    @Before
    public void openDisk() throws Exception {
        MainActivity main = signedIn("ann@garsavan.test", "secret1");
        diskListedBefore();
        files = fromPlus(main, R.id.tab_btn1, R.id.file_manager_tv, FileManagerActivity.class);
        list = files.findViewById(R.id.myfiles_recyclerview);
        row(list, "plan.docx");
    }

    @Test
    public void foldersOpenAndGoBackUp() {
        assertFalse(files.findViewById(R.id.back_layout).isShown());
        tap(row(list, "Reports"));
        row(list, "q1.xlsx");
        tap(files.findViewById(R.id.back_layout));
        row(list, "plan.docx");
        assertFalse(files.findViewById(R.id.back_layout).isShown());
        tap(row(list, "plan.docx"));
        assertEquals("请下载后再打开该文件", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newFolderNameIsCheckedThenTheEngineIsAsked() {
        tap(files.findViewById(R.id.new_folder_layout));
        answer(dialog(), "a/b", DialogInterface.BUTTON_POSITIVE);
        assertEquals("该名字含有非法字符", ShadowToast.getTextOfLatestToast());
        tap(files.findViewById(R.id.new_folder_layout));
        engineFails(() -> answer(dialog(), "Drafts", DialogInterface.BUTTON_POSITIVE));
        assertEquals(3, names(list).size());
    }

    @Test
    public void duplicateFolderNameTakesTheNextFreeNumber() {
        FileDiskFragment disk = (FileDiskFragment) files.getSupportFragmentManager().getFragments().get(0);
        FileListViewModel reports = null;
        for (FileListViewModel shown : disk.mMyDisks) {
            reports = shown.getName().equals("Reports") ? shown : reports;
        }
        FileListViewModel reports1 = new FileListViewModel("sn-r1", "Reports(1)", 0, 0, "root", FileType.FOLDER.getType(), null);
        FileListViewModel plan = new FileListViewModel("sn-p", "plan", 0, 0, "root", FileType.WORD.getType(), null);
        assertEquals("Reports(2)", FileManagerUtils.getCorrectFolderName("Reports", Arrays.asList(reports, reports1), files));
        assertEquals("plan", FileManagerUtils.getCorrectFolderName("plan", Arrays.asList(plan), files));
    }

    @Test
    public void deleteSparesTheConferenceFolderAndAsksTheEngine() {
        Dialog before = ShadowDialog.getLatestDialog();
        row(list, "会议附件").performLongClick();
        settle();
        assertSame(before, ShadowDialog.getLatestDialog());
        row(list, "plan.docx").performLongClick();
        settle();
        assertEquals("确定要删除 “plan.docx” 吗？", message(dialog()));
        engineFails(() -> answer(dialog(), null, DialogInterface.BUTTON_POSITIVE));
        row(list, "plan.docx");

        tap(row(list, "plan.docx").findViewById(R.id.ibt_myfiles_more));
        tap(row(list, "会议附件"));
        tap(files.findViewById(R.id.delete_tv));
        assertEquals("确定要删除这1个文件吗？（无法删除“会议附件”文件夹）", message(dialog()));
    }

    @Test
    public void downloadShowsProgressUntilTheEngineAnswers() {
        tap(row(list, "Reports").findViewById(R.id.ibt_myfiles_more));
        tap(files.findViewById(R.id.download_tv));
        assertEquals("暂不支持下载文件夹", ShadowToast.getTextOfLatestToast());
        tap(files.findViewById(R.id.select_cancel_tv));
        tap(row(list, "plan.docx").findViewById(R.id.ibt_myfiles_more));
        engineFails(() -> tap(files.findViewById(R.id.download_tv)));
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil("the loading to end", () -> !loading.isShowing());
    }

    @Test
    public void shareOpensTheContactsPicker() {
        tap(row(list, "plan.docx").findViewById(R.id.ibt_myfiles_more));
        tap(files.findViewById(R.id.share_tv));
        ShareFileActivity share = next(ShareFileActivity.class);
        assertEquals(3, share.getIntent().getBundleExtra("data").getInt("tabType"));
        assertEquals("plan.docx", ((FileListViewModel) share.getIntent().getBundleExtra("data").getSerializable("file")).getName());
    }

    @Test
    public void uploadSendsAPickedFileToTheEngine() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "notes.txt"))) {
            out.write(new byte[10]);
        }
        tap(files.findViewById(R.id.up_load_layout));
        UploadActivity upload = next(UploadActivity.class);
        tap(row(upload.findViewById(R.id.path_rv), "notes.txt"));
        List<Object> completed = new ArrayList<>();
        Observable<Object> event = RxBus.getInstance().register("event_upload_completed");
        event.subscribe(completed::add);
        try {
            tap(upload.findViewById(R.id.upload_btn));
            assertTrue(upload.isFinishing());
            waitUntil("the engine's answer", () -> !completed.isEmpty());
        } finally {
            RxBus.getInstance().unregister("event_upload_completed", event);
        }
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
