/*
 * Exercises the group detail screen for its two roles. In the founder test each sub-screen changes
 * the group in turn, with returned() bringing the detail screen back after it closes. Each change
 * is read back from the server as Bob, another member, through group(). The member test seeds a
 * notice by a direct server post. It then checks that the same controls add a member, refuse the
 * rename and show the notice read-only. The delete button becomes an exit that leaves the group in
 * place.
 */
package com.garsavan.app;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.chat.ChatActivity;
import com.garsavan.app.ui.chat.group.detail.GroupDetailActivity;
import com.garsavan.app.ui.chat.group.update.GroupMyNameActivity;
import com.garsavan.app.ui.chat.group.update.GroupNameActivity;
import com.garsavan.app.ui.chat.group.update.member.GroupAddMemberActivity;
import com.garsavan.app.ui.chat.group.update.member.GroupDeleteMemberActivity;
import com.garsavan.app.ui.chat.group.update.notice.GroupNoticeActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Group detail: the members grid, rename, the notice, my alias, removing a member, delete and exit. */
public class GroupDetailTest extends ChatHost {

    @Test
    public void theFounderRenamesPublishesSetsAnAliasRemovesAMemberAndDeletes() throws Exception {
        JsonObject ann = named("ann@garsavan.test", "Ann");
        JsonObject bob = named("bob@garsavan.test", "Bob"), cid = named("cid@garsavan.test", "Cid");
        // The id from the creation response is the one the later server reads use.
        long groupId = createGroup(ann, "Hikers", bob, cid).get("id").getAsLong();
        ChatActivity chat = openGroupChat(ann, "Hikers");
        tap(chat.findViewById(R.id.chat_title_content_layout));
        GroupDetailActivity detail = next(GroupDetailActivity.class);
        View grid = detail.findViewById(R.id.members_gv);
        // The grid lists every member, the founder included.
        waitUntil("the members", () -> shows(grid, "Ann") && shows(grid, "Bob") && shows(grid, "Cid"));

        tap(detail.findViewById(R.id.group_name_layout));
        GroupNameActivity rename = next(GroupNameActivity.class);
        ((EditText) rename.findViewById(R.id.group_name_et)).setText("Summit");
        tap(rename.findViewById(R.id.title_more_btn));
        // The rename screen finishing marks its save as done; returned() then gives control back
        // to the detail screen.
        waitUntil("the rename", rename::isFinishing);
        returned();
        waitUntil("the new name", () -> "Summit".equals(((TextView) detail.findViewById(R.id.group_name_tv)).getText().toString()));
        // Read as Bob, so the new name is checked on the server, not only on Ann's screen.
        assertEquals("Summit", group(bob, groupId).get("name").getAsString());

        tap(detail.findViewById(R.id.group_notice_layout));
        GroupNoticeActivity notice = next(GroupNoticeActivity.class);
        ((EditText) notice.findViewById(R.id.group_notice_et)).setText("Boots on at six");
        tap(notice.findViewById(R.id.title_more_btn));
        // Publishing a notice asks for a confirmation first.
        confirm();
        waitUntil("the notice", notice::isFinishing);
        returned();
        waitUntil("the notice shown", () -> shows(detail.getWindow().getDecorView(), "Boots on at six"));
        assertEquals("Boots on at six", group(bob, groupId).getAsJsonArray("notices").get(0).getAsJsonObject().get("content").getAsString());
        // The publisher edits the notice: the same notice changes.
        tap(detail.findViewById(R.id.group_notice_layout));
        GroupNoticeActivity edit = next(GroupNoticeActivity.class);
        EditText content = (EditText) edit.findViewById(R.id.group_notice_et);
        // Reopened by its publisher, the notice shows the saved text in the editor, together with
        // the publisher's name.
        assertEquals("Boots on at six", content.getText().toString());
        waitUntil("the publisher", () -> "Ann".equals(((TextView) edit.findViewById(R.id.member_name_tv)).getText().toString()));
        content.setText("Boots on at seven");
        tap(edit.findViewById(R.id.title_more_btn));
        confirm();
        waitUntil("the edit", edit::isFinishing);
        returned();
        waitUntil("the edited notice shown", () -> shows(detail.getWindow().getDecorView(), "Boots on at seven"));
        // Still one notice: the publisher's edit replaced the text instead of adding a second
        // notice.
        assertEquals(1, group(bob, groupId).getAsJsonArray("notices").size());

        tap(detail.findViewById(R.id.my_group_name_layout));
        GroupMyNameActivity alias = next(GroupMyNameActivity.class);
        ((EditText) alias.findViewById(R.id.my_alias_et)).setText("Leader");
        tap(alias.findViewById(R.id.title_more_btn));
        waitUntil("the alias", alias::isFinishing);
        returned();
        waitUntil("my alias shown", () -> "Leader".equals(((TextView) detail.findViewById(R.id.my_group_name_tv)).getText().toString()));

        // The chat still lists its messages after these changes, among them the notice's text.
        back();
        // The two backs leave the detail screen and the chat, returning to main's group list.
        back();
        tapText(main.findViewById(R.id.group_list_rv), "Hikers");
        // The chat title now carries the new name, Summit.
        ChatActivity reopened = opened("Summit");
        // The chat's notice message keeps the first text, "Boots on at six", not the edited one.
        waitUntil("the notice's message", () -> shows(reopened.findViewById(R.id.chat_message_lv), "【群公告】Boots on at six"));
        tap(reopened.findViewById(R.id.chat_title_content_layout));
        GroupDetailActivity detail2 = next(GroupDetailActivity.class);
        View grid2 = detail2.findViewById(R.id.members_gv);
        waitUntil("the members", () -> shows(grid2, "Cid"));

        // The founder's last cell removes members.
        android.widget.GridView members = (android.widget.GridView) grid2;
        // For the founder, the last grid cell opens member removal. The click passes no view, so
        // the position alone selects the action.
        members.performItemClick(null, members.getCount() - 1, 0);
        settle();
        GroupDeleteMemberActivity remove = next(GroupDeleteMemberActivity.class);
        waitUntil("the members to remove", () -> shows(remove.findViewById(R.id.conference_member_rv), "Cid"));
        tapText(remove.findViewById(R.id.conference_member_rv), "Cid");
        tap(remove.findViewById(R.id.title_more_btn));
        waitUntil("the removal", remove::isFinishing);
        returned();
        waitUntil("Cid gone", () -> !shows(grid2, "Cid"));
        // Two left: Ann and Bob.
        assertEquals(2, group(bob, groupId).getAsJsonArray("members").size());

        tap(detail2.findViewById(R.id.delete_group_btn));
        confirm();
        next(MainActivity.class);
        // Once the group is deleted, its detail comes back with a JSON null as data.
        assertTrue(post("/group/detail", "token", token(bob), "id", String.valueOf(groupId)).get("data").isJsonNull());
    }

    @Test
    public void aMemberAddsAFriendCannotRenameAndExits() throws Exception {
        JsonObject ann = named("ann@garsavan.test", "Ann"), bob = named("bob@garsavan.test", "Bob");
        friends(named("cid@garsavan.test", "Cid"));
        // Bob founds the group with Ann only; Cid is not in it yet, and the add screen below lists
        // him.
        long groupId = createGroup(bob, "Hikers", ann).get("id").getAsLong();
        // Bob publishes the notice straight through the server; a state of 200 means it was
        // accepted.
        assertEquals(200, post("/group/notices/update", "token", token(bob), "id", String.valueOf(groupId), "content", "Meet at the bridge").get("state").getAsInt());
        tap(openGroupChat(ann, "Hikers").findViewById(R.id.chat_title_content_layout));
        GroupDetailActivity detail = next(GroupDetailActivity.class);
        android.widget.GridView grid = (android.widget.GridView) detail.findViewById(R.id.members_gv);
        waitUntil("the members", () -> shows(grid, "Bob"));

        // A member's last cell adds members.
        grid.performItemClick(null, grid.getCount() - 1, 0);
        settle();
        GroupAddMemberActivity add = next(GroupAddMemberActivity.class);
        waitUntil("the friends", () -> shows(add.findViewById(R.id.conference_member_rv), "Cid"));
        tapText(add.findViewById(R.id.conference_member_rv), "Cid");
        tap(add.findViewById(R.id.title_more_btn));
        waitUntil("the addition", add::isFinishing);
        returned();
        waitUntil("Cid in the grid", () -> shows(grid, "Cid"));
        // Three: Bob, Ann and the added Cid.
        assertEquals(3, group(bob, groupId).getAsJsonArray("members").size());

        tap(detail.findViewById(R.id.group_name_layout));
        // A member tapping the name row gets this toast instead of the rename screen.
        assertEquals("只有群主才能修改群名称", ShadowToast.getTextOfLatestToast());
        // Bob's notice: shown, not editable by another member.
        tap(detail.findViewById(R.id.group_notice_layout));
        GroupNoticeActivity notice = next(GroupNoticeActivity.class);
        assertEquals("Meet at the bridge", ((EditText) notice.findViewById(R.id.group_notice_et)).getText().toString());
        // The save button is hidden, so a member can read Bob's notice but not change it.
        assertFalse(notice.findViewById(R.id.title_more_btn).isShown());
        back();

        tap(detail.findViewById(R.id.group_qrcode_layout));
        android.app.Dialog qr = org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        // The QR code dialog shows the group's name.
        assertTrue(qr.isShowing() && shows(qr.getWindow().getDecorView(), "Hikers"));
        qr.dismiss();

        // For a member, the same button exits the group.
        tap(detail.findViewById(R.id.delete_group_btn));
        confirm();
        next(MainActivity.class);
        // Two members remain, Bob and Cid, and the group itself still exists.
        assertEquals(2, group(bob, groupId).getAsJsonArray("members").size());
    }
}
