/*
 * Checks the main screen after a sign-in that runs before each test. Tab buttons one to four move
 * the pager to pages zero to three and set the title on the pages checked. Each entry of the plus
 * popup opens its screen and is then backed out of. The title's head image opens the user screen.
 */
package com.garsavan.app;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.addfriend.AddFriendActivity;
import com.garsavan.app.ui.chat.group.create.GroupCreateActivity;
import com.garsavan.app.ui.conference.create.CreateConferenceActivity;
import com.garsavan.app.ui.filemanager.main.FileManagerActivity;
import com.garsavan.app.ui.scan.scan.ScanActivity;
import com.garsavan.app.ui.schedule.collectionbox.CollectionBoxActivity;
import com.garsavan.app.ui.schedule.create.CreateScheduleActivity;
import com.garsavan.app.ui.schedule.invitelist.InvitationListActivity;
import com.garsavan.app.ui.user.UserActivity;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The main screen: its tabs, the "+" popup's screens and the title's way to "Mine". */
public class MainActivityTest extends AppHost {

    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        main = signedIn("ann@garsavan.test", "secret1");
    }

    @Test
    public void tabsSwitchPagesAndTitles() {
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        TextView title = (TextView) main.findViewById(R.id.title_name_tv);
        // The screen opens on the first page, whose title is the message string.
        assertEquals(main.getString(R.string.message), title.getText().toString());
        tap(main.findViewById(R.id.tab_btn2));
        // For the second page only the pager's index is checked, not its title.
        assertEquals(1, pager.getCurrentItem());
        tap(main.findViewById(R.id.tab_btn3));
        assertEquals(2, pager.getCurrentItem());
        assertEquals(main.getString(R.string.contacts), title.getText().toString());
        tap(main.findViewById(R.id.tab_btn4));
        assertEquals(3, pager.getCurrentItem());
        assertEquals(main.getString(R.string.work_circle), title.getText().toString());
        tap(main.findViewById(R.id.tab_btn1));
        assertEquals(0, pager.getCurrentItem());
        assertEquals(main.getString(R.string.message), title.getText().toString());
    }

    @Test
    public void plusPopupOpensEachOfItsScreens() {
        // Each entry is reached with the tab it belongs to: the first five with the first tab and
        // the three schedule entries with the second.
        popup(R.id.tab_btn1, R.id.add_friend_tv, AddFriendActivity.class);
        popup(R.id.tab_btn1, R.id.create_group_tv, GroupCreateActivity.class);
        popup(R.id.tab_btn1, R.id.create_conference_tv, CreateConferenceActivity.class);
        popup(R.id.tab_btn1, R.id.file_manager_tv, FileManagerActivity.class);
        popup(R.id.tab_btn1, R.id.scan_tv, ScanActivity.class);
        popup(R.id.tab_btn2, R.id.create_schedule_tv, CreateScheduleActivity.class);
        popup(R.id.tab_btn2, R.id.collection_box_tv, CollectionBoxActivity.class);
        popup(R.id.tab_btn2, R.id.invitelist_tv, InvitationListActivity.class);
    }

    @Test
    public void titleOpensMine() {
        // The head image in the title bar is the way into the user screen.
        tap(main.findViewById(R.id.title_head_iv));
        next(UserActivity.class);
    }

    /**
     * Opens one screen from the plus popup and goes back, so every call starts again from the main
     * screen.
     */
    private void popup(int tab, int entry, Class<? extends Activity> screen) {
        fromPlus(main, tab, entry, screen);
        back();
    }
}
