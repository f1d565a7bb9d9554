/*
 * Drives the chat detail screen of a one-to-one chat through the app's own screens, against the
 * local test server. The first test sends a text and a file to Bob, checks that the files history
 * lists only the file and can delete it, then files a complaint and checks that the server got
 * Bob's id. The second test mutes Bob's chat, checks that a text from him posts no notification,
 * then unmutes it and checks that the next text posts exactly one.
 */
package com.garsavan.app;

import android.os.Environment;
import android.view.View;
import android.widget.CompoundButton;

import com.garsavan.app.data.model.remotemodel.MessageRecentEntity;
import com.garsavan.app.data.repository.MessageRecentRepository;
import com.garsavan.app.ui.chat.ChatActivity;
import com.garsavan.app.ui.chat.detail.ChatDetailActivity;
import com.garsavan.app.ui.chat.history.file.ChatHistoryFileActivity;
import com.garsavan.app.ui.user.freinddetail.report.ReportActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A single chat's detail: its files history and the report of the peer; muting the chat. */
public class ChatDetailSettingsTest extends MessagingHost {

    @Test
    public void theFilesHistoryListsTheFileSentAndReportNamesThePeer() throws Exception {
        ann = named("ann@garsavan.test", "Ann");
        bob = named("bob@garsavan.test", "Bob");
        friends(bob);
        // Bob founds the group with Ann as a member, so Ann can reach Bob through the group's
        // member grid, which is the route openPeerChat takes.
        createGroup(bob, "Hikers", ann);
        List<String> reported = new ArrayList<>();
        // Collects the tenantId of each complaint the app posts and answers 200 with no data, so
        // the report screen's send can finish.
        server.route("/complaint", r -> {
            reported.add(r.get("tenantId"));
            return ApiServer.answer(200, null);
        });
        // The storage is marked mounted before the file is written, so the file picker can list
        // the card's files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(com.ralverel.tools.util.StorageUtil.getSdcardPath(), "route.txt");
        Files.write(file.toPath(), "north ridge".getBytes(StandardCharsets.UTF_8));
        ChatActivity chat = openPeerChat(ann, "Hikers", "Bob");
        send(chat, "lunch?");
        sendFile(chat, "route.txt");
        waitUntil("the file's bubble", () -> shows(chat.findViewById(R.id.chat_message_lv), "route.txt"));

        tap(chat.findViewById(R.id.chat_title_content_layout));
        ChatDetailActivity detail = next(ChatDetailActivity.class);
        tap(detail.findViewById(R.id.chat_file_layout));
        ChatHistoryFileActivity files = next(ChatHistoryFileActivity.class);
        View list = files.findViewById(R.id.gridView);
        waitUntil("the chat's file", () -> shows(list, "route.txt"));
        // The history lists files only, so the text sent earlier must not appear in it.
        assertFalse(shows(list, "lunch?"));
        // Deleting the only file empties the list.
        tap(files.findViewById(R.id.title_more_btn));
        // The checkbox is looked up inside the list after the title's more button is tapped; with
        // one file sent, it belongs to that file.
        tap(list.findViewById(R.id.checkbox));
        tap(files.findViewById(R.id.delete_btn));
        confirm();
        waitUntil("the file gone", () -> !shows(list, "route.txt"));
        // Back on the chat detail, whose report row is tapped next.
        back();

        tap(detail.findViewById(R.id.report_layout));
        ReportActivity report = next(ReportActivity.class);
        // One report option is picked and the title's more button is tapped; the route above then
        // records the complaint.
        tap(report.findViewById(R.id.ads_layout));
        tap(report.findViewById(R.id.title_more_btn));
        waitUntil("the complaint", () -> !reported.isEmpty());
        // Exactly one complaint was posted, and its tenantId is Bob's id as a string, so the
        // reported user is the peer and not Ann.
        assertEquals(java.util.Collections.singletonList(String.valueOf(id(bob))), reported);
    }

    @Test
    public void aMutedChatIsNotNotifiedUntilUnmuted() throws Exception {
        annAndBob();
        ChatActivity chat = openBobsChat();
        tap(chat.findViewById(R.id.chat_title_content_layout));
        // The switch starts unchecked, so the chat begins unmuted.
        CompoundButton mute = (CompoundButton) next(ChatDetailActivity.class).findViewById(R.id.message_free_sb);
        assertFalse(mute.isChecked());
        tap(mute);
        // Out of the detail, his chat, the group's detail and the group's chat (his card closed as it opened the chat).
        for (int i = 0; i < 4; i++) {
            back();
        }

        textFromBob(annCube, "are you there?");
        // Waiting for the recent row's content to equal the text proves the message arrived and
        // was stored, so the zero count below comes from the mute and not from a text that never
        // came.
        waitUntil("the recent row", () -> {
            MessageRecentEntity row = MessageRecentRepository.getInstance().queryByCube(bobCube).toBlocking().first();
            return row != null && "are you there?".equals(row.content);
        });
        // The short sleep and settle give any notification time to be posted before the count is
        // checked.
        Thread.sleep(300);
        settle();
        assertEquals(0, notifications().size());

        // His detail, reached again from the recent row, shows the chat muted; turned off, his next text is notified.
        tap(main.findViewById(R.id.tab_btn1));
        View recent = main.findViewById(R.id.message_recent_rv);
        waitUntil("his row", () -> shows(recent, "Bob"));
        tapText(recent, "Bob");
        tap(opened("Bob").findViewById(R.id.chat_title_content_layout));
        mute = (CompoundButton) next(ChatDetailActivity.class).findViewById(R.id.message_free_sb);
        // The mute set before the app went back is still on when the detail is opened again.
        assertTrue(mute.isChecked());
        tap(mute);
        back();
        // Two backs leave the detail and Bob's chat, so the chat is no longer open when his next
        // text comes.
        back();
        textFromBob(annCube, "hello?");
        waitUntil("the notification", () -> notifications().size() == 1);
    }
}
