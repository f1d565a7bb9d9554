/*
 * Drives the file manager screen opened from the main screen's plus menu. Before it opens, the
 * cloud disk is seeded with an earlier listing: three top-level entries and one nested file. Each
 * test starts signed in with the disk tab showing and taps rows found among the list's shown
 * children. The tests cover switching tabs, the second route in through the user screen, and the
 * select-mode header and operation bar with their running count. They also check the three steps
 * the back key takes.
 */
package com.garsavan.app;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.filemanager.main.FileManagerActivity;
import com.garsavan.app.ui.user.UserActivity;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My files, from the main screen's "+": its two tabs, select mode and its bars, and the back key. */
public class FileManagerTest extends FilesHost {

    private MainActivity main;
    private FileManagerActivity files;
    private View list;
    private TextView count;

    @Before
    public void openFiles() throws Exception {
        main = signedIn("ann@garsavan.test", "secret1");
        // Seeded before the screen opens, so the disk tab's first load finds the
        // conference-attachment folder, Reports and plan.docx at the top, with q1.xlsx inside
        // Reports.
        diskListedBefore();
        files = fromPlus(main, R.id.tab_btn1, R.id.file_manager_tv, FileManagerActivity.class);
        list = files.findViewById(R.id.myfiles_recyclerview);
        count = (TextView) files.findViewById(R.id.select_num_tv);
    }

    @Test
    public void tabsShowMyDiskAndReceivedFiles() {
        // Waits for the rows loaded off the main thread; without it the size check below could
        // read a list that is still empty.
        row(list, "plan.docx");
        assertEquals("我的文件", ((TextView) files.findViewById(R.id.title_name_tv)).getText().toString());
        // Three rows: the two folders and plan.docx. q1.xlsx sits inside Reports and must not
        // appear at the top.
        assertEquals(3, names(list).size());
        tap(find(files.findViewById(R.id.tabs), "我收到的"));
        // The received tab is page 1 of the pager, and tapping the disk tab brings it back to page
        // 0.
        assertEquals(1, ((ViewPager) files.findViewById(R.id.view_pager)).getCurrentItem());
        assertTrue(files.findViewById(R.id.file_receive_recyclerview).isShown());
        tap(find(files.findViewById(R.id.tabs), "我的云盘"));
        assertEquals(0, ((ViewPager) files.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void mineOpensMyFilesToo() {
        back();
        tap(main.findViewById(R.id.title_head_iv));
        UserActivity mine = next(UserActivity.class);
        tap(mine.findViewById(R.id.my_file_tv));
        next(FileManagerActivity.class);
    }

    @Test
    public void selectModeCountsAndSelectsAll() {
        // A row's more button enters select mode with that row already selected, so the count
        // starts at 1 rather than 0.
        tap(row(list, "plan.docx").findViewById(R.id.ibt_myfiles_more));
        assertTrue(files.findViewById(R.id.select_head_layout).isShown());
        assertTrue(files.findViewById(R.id.operate_layout).isShown());
        assertFalse(files.findViewById(R.id.title_layout).isShown());
        assertEquals("已选中1个", count.getText().toString());
        assertTrue(files.findViewById(R.id.rename_tv).isEnabled());
        // Rename is enabled only while exactly one row is selected: a count of 1 enables it and 2
        // disables it.
        tap(row(list, "Reports"));
        assertEquals("已选中2个", count.getText().toString());
        assertFalse(files.findViewById(R.id.rename_tv).isEnabled());
        // Select all toggles. The first tap checks all three top-level rows (count 3), and the
        // second clears them (count 0), which also disables delete.
        tap(files.findViewById(R.id.select_all_tv));
        assertEquals("已选中3个", count.getText().toString());
        for (String name : new String[]{"会议附件", "Reports", "plan.docx"}) {
            assertTrue(name, ((CheckBox) row(list, name).findViewById(R.id.cb_select_myfiles)).isChecked());
        }
        tap(files.findViewById(R.id.select_all_tv));
        assertEquals("已选中0个", count.getText().toString());
        assertFalse(files.findViewById(R.id.delete_tv).isEnabled());
        // Cancel leaves select mode: the operation bar hides, the title bar returns and the rows
        // lose their check boxes.
        tap(files.findViewById(R.id.select_cancel_tv));
        assertFalse(files.findViewById(R.id.operate_layout).isShown());
        assertTrue(files.findViewById(R.id.title_layout).isShown());
        assertFalse(row(list, "plan.docx").findViewById(R.id.cb_select_myfiles).isShown());
    }

    @Test
    public void backKeyLeavesSelectModeThenGoesUpThenCloses() {
        // Opening Reports leaves q1.xlsx as its only row, which is where the back sequence below
        // starts.
        tap(row(list, "Reports"));
        row(list, "q1.xlsx");
        assertEquals(1, names(list).size());
        tap(row(list, "q1.xlsx").findViewById(R.id.ibt_myfiles_more));
        // The first back leaves select mode and the second goes up to the top folder, where
        // plan.docx shows again. The third finishes the activity. settle lets each step's UI work
        // run before the assertions.
        files.onBackPressed();
        settle();
        assertFalse(files.findViewById(R.id.select_head_layout).isShown());
        files.onBackPressed();
        settle();
        row(list, "plan.docx");
        files.onBackPressed();
        settle();
        assertTrue(files.isFinishing());
    }
}
