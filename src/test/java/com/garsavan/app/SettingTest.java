/*
 * Signs Ann in on the main screen before each test, has Bob send her a single-chat message, and
 * checks that the message shows in the recent list and in local storage. The test then goes from
 * the avatar to the user screen and into settings, taps the clear row and confirms the dialog. It
 * expects both the recent list and the stored count to drop to zero.
 */
package com.garsavan.app;

import android.support.v7.widget.RecyclerView;

import com.garsavan.app.data.model.ChatType;
import com.garsavan.app.data.repository.MessageRepository;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.setting.SettingActivity;
import com.garsavan.app.ui.user.UserActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Settings: clearing the chat history empties the local tables and the recent list. */
public class SettingTest extends AccountHost {

    private MainActivity main;

    @Before
    public void openMain() throws Exception {
        // The main activity is kept in a field because the test reads its recent list both before
        // and after visiting settings.
        main = signedIn("ann@garsavan.test", "secret1");
    }

    /**
     * Settings has no direct entry from the main screen, so this walks through the avatar to the
     * user screen and then to the settings row.
     */
    private SettingActivity openSettings() {
        tap(main.findViewById(R.id.title_head_iv));
        tap(next(UserActivity.class).findViewById(R.id.settings_tv));
        return next(SettingActivity.class);
    }

    private int storedMessages(String cube) {
        // Blocks on the repository's first emission, so the count is read on the test thread
        // before the assertion runs.
        return MessageRepository.getInstance().queryMessageList(cube, ChatType.SINGLE_CHAT.type, 0, 100).toBlocking().first().size();
    }

    @Test
    public void clearingTheHistoryEmptiesTheTablesAndTheRecentList() throws Exception {
        JsonObject bob = signUp("bob@garsavan.test", "secret1").getAsJsonObject("tenant");
        String bobCube = bob.get("cube").getAsString();
        receive(bobCube, "Bob", AppSettings.getUserInfo().cube, "hello Ann");
        RecyclerView recent = (RecyclerView) main.findViewById(R.id.message_recent_rv);
        // The message arrives asynchronously, so the test polls until the recent list holds Bob's
        // chat rather than asserting at once.
        waitUntil("the chat in the recent list", () -> recent.getAdapter().getItemCount() == 1);
        assertEquals(1, storedMessages(bobCube));

        tap(openSettings().findViewById(R.id.clear_message_tv));
        // The clear tap only opens a dialog, and nothing is expected to empty until it is
        // confirmed.
        confirm(waitForDialog());
        waitUntil("the recent list to empty", () -> recent.getAdapter().getItemCount() == 0);
        assertEquals(0, storedMessages(bobCube));
    }
}
