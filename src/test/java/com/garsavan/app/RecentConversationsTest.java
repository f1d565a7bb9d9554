/*
 * Checks the message tab's recent list. Ann sends messages into groups Bob made, so each group
 * gets a row. The first test checks that rows are newest first, that a pinned row moves to the
 * top, that a deleted row goes, and that a tap opens the chat. The second fills eight rows,
 * scrolls down and double-taps the title to return to the top. `titles()` reads the title of each
 * row the list has bound.
 */
package com.garsavan.app;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garsavan.app.ui.chat.ChatActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message tab: a row per recent chat, pinned first then newest; pin, delete and a tap that opens the chat. */
public class RecentConversationsTest extends ChatHost {

    @Test
    public void rowsAreOrderedPinnedDeletedAndOpenTheirChat() throws Exception {
        JsonObject ann = named("ann@garsavan.test", "Ann");
        JsonObject bob = named("bob@garsavan.test", "Bob");
        createGroup(bob, "Hikers", ann);
        createGroup(bob, "Readers", ann);
        // Hikers gets its message before Readers, so Readers is the newer row.
        send(openGroupChat(ann, "Hikers"), "to hikers");
        back();
        tapText(main.findViewById(R.id.group_list_rv), "Readers");
        send(opened("Readers"), "to readers");
        back();

        tap(main.findViewById(R.id.tab_btn1));
        RecyclerView recent = (RecyclerView) main.findViewById(R.id.message_recent_rv);
        waitUntil("the recent rows", () -> titles(recent).size() == 2);
        assertEquals(Arrays.asList("Readers", "Hikers"), titles(recent));
        // A group row shows its last message with the sender's name in front.
        shown(recent, "Ann: to hikers");

        // A long press opens a popup menu; "置顶聊天" pins the row.
        pressText(recent, "Hikers");
        tapText(shadowOf(app).getLatestPopupWindow().getContentView(), "置顶聊天");
        // The pinned row moves above the newer Readers row.
        waitUntil("the pinned row first", () -> titles(recent).equals(Arrays.asList("Hikers", "Readers")));

        pressText(recent, "Readers");
        tapText(shadowOf(app).getLatestPopupWindow().getContentView(), "删除该聊天");
        waitUntil("the row gone", () -> titles(recent).equals(Arrays.asList("Hikers")));

        tapText(recent, "Hikers");
        ChatActivity chat = opened("Hikers");
        waitUntil("its messages", () -> shows(chat.findViewById(R.id.chat_message_lv), "to hikers"));
    }

    @Test
    public void aDoubleTapOnTheTitleScrollsTheListToTheTop() throws Exception {
        JsonObject ann = named("ann@garsavan.test", "Ann");
        JsonObject bob = named("bob@garsavan.test", "Bob");
        // Eight groups, enough that the last rows start below the top of the list.
        for (int i = 1; i <= 8; i++) {
            createGroup(bob, "Group " + i, ann);
        }
        send(openGroupChat(ann, "Group 1"), "hello");
        back();
        for (int i = 2; i <= 8; i++) {
            ((RecyclerView) main.findViewById(R.id.group_list_rv)).scrollToPosition(i - 1);
            settle();
            tapText(main.findViewById(R.id.group_list_rv), "Group " + i);
            send(opened("Group " + i), "hello");
            back();
        }
        tap(main.findViewById(R.id.tab_btn1));
        RecyclerView recent = (RecyclerView) main.findViewById(R.id.message_recent_rv);
        waitUntil("the recent rows", () -> recent.getAdapter().getItemCount() == 8);
        recent.scrollToPosition(7);
        settle();
        LinearLayoutManager rows = (LinearLayoutManager) recent.getLayoutManager();
        // The list must start scrolled away from the top, or the double tap below would prove
        // nothing.
        assertTrue(rows.findFirstVisibleItemPosition() > 0);
        View title = main.findViewById(R.id.title_name_tv);
        title.performClick();
        title.performClick();
        waitUntil("the top row", () -> rows.findFirstVisibleItemPosition() == 0);
    }

    /**
     * Positions without a bound view holder return null and are skipped, so only rows the list has
     * laid out are counted.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null) {
                titles.add(((TextView) row.itemView.findViewById(R.id.user_name_tv)).getText().toString());
            }
        }
        return titles;
    }
}
