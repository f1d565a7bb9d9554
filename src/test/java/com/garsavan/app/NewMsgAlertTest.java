/*
 * Checks that the new-message alert settings are kept and that the notifier obeys them. Before
 * each test the notifier's static instance is cleared and Ann signs in, then the settings screen
 * is opened from the user page. `message` signs up a new sender, delivers one message to Ann and
 * returns the notification it added, or null if none. The tests change the toggles and the
 * do-not-disturb times in the alert screen, go back, and compare the next notification or its
 * absence.
 */
package com.garsavan.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garsavan.app.session.AppSettings;
import com.garsavan.app.session.NotificationHelper;
import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.setting.NewMsgAlertActivity;
import com.garsavan.app.ui.setting.SettingActivity;
import com.garsavan.app.ui.user.UserActivity;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** New-message alerts: each switch and the do-not-disturb times are kept, and the notifier follows them. */
public class NewMsgAlertTest extends AccountHost {

    /**
     * Reused by each `openAlerts()` call, because `back()` returns here from the alert screen.
     */
    private SettingActivity settings;
    private RecyclerView recent;
    /**
     * Ann's cube, the receiver that `message` delivers to.
     */
    private String me;
    /**
     * Count of senders so far; it names the next sender and is also the number of chats expected
     * in the recent list.
     */
    private int sent;

    @Before
    public void openSettings() throws Exception {
        // A new process makes its notifier on the new application.
        Field instance = NotificationHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Sets the static field to null, so the helper is built again for this run's application.
        instance.set(null, null);
        MainActivity main = signedIn("ann@garsavan.test", "secret1");
        me = AppSettings.getUserInfo().cube;
        recent = (RecyclerView) main.findViewById(R.id.message_recent_rv);
        tap(main.findViewById(R.id.title_head_iv));
        tap(next(UserActivity.class).findViewById(R.id.settings_tv));
        settings = next(SettingActivity.class);
    }

    private NewMsgAlertActivity openAlerts() {
        tap(settings.findViewById(R.id.new_message_tv));
        return next(NewMsgAlertActivity.class);
    }

    /**
     * Every notification posted in this run, read through the Robolectric shadow of the
     * notification manager.
     */
    private List<Notification> shown() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** A message from a new sender; answers the notification it brought, or null. */
    private Notification message(String text) throws Exception {
        // The first call uses friend1 and "Friend 1", the second friend2, so every message opens a
        // new chat.
        String email = "friend" + (++sent) + "@garsavan.test";
        String cube = signUp(email, "secret1").getAsJsonObject("tenant").get("cube").getAsString();
        int before = shown().size();
        receive(cube, "Friend " + sent, me, text);
        // The recent list is refreshed after the notifier has shown or skipped the notification.
        waitUntil("the chat in the recent list", () -> recent.getAdapter().getItemCount() == sent);
        // Returns the newest notification only if the count grew; a skipped notification gives
        // null.
        return shown().size() > before ? shown().get(shown().size() - 1) : null;
    }

    @Test
    public void switchesAreKeptAndTheNotifierFollowsThem() throws Exception {
        // By default the title is the sender's name and the text is the message, with a sound and
        // no vibration.
        Notification full = message("hello");
        assertEquals("Friend 1", full.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("hello", full.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(full.sound != null && full.vibrate == null);

        NewMsgAlertActivity alerts = openAlerts();
        // The three taps turn sound off, vibration on and details off, as the assertions below
        // show.
        tap(alerts.findViewById(R.id.news_sound_toggle));
        tap(alerts.findViewById(R.id.news_vibrate_toggle));
        tap(alerts.findViewById(R.id.notify_show_detail_toggle));
        back();
        Notification hidden = message("secret plans");
        // With details off the notification shows a generic title and text instead of the sender
        // and the message.
        assertEquals("畅聊", hidden.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("您有一条新的畅聊消息", hidden.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(hidden.sound == null && hidden.vibrate != null);

        alerts = openAlerts();
        // Reopening the screen shows the same three switch states, so they were kept.
        assertTrue(!checked(alerts, R.id.news_sound_toggle) && checked(alerts, R.id.news_vibrate_toggle)
                && !checked(alerts, R.id.notify_show_detail_toggle));
        // Turning off new-message notifications hides the sound and vibration rows, and the next
        // message posts nothing.
        tap(alerts.findViewById(R.id.news_notify_toggle));
        assertTrue(alerts.findViewById(R.id.sound_and_vibrate_layout).getVisibility() == View.GONE);
        back();
        assertNull(message("not shown"));
    }

    @Test
    public void quietHoursAreKeptAndSilenceMessagesInThem() throws Exception {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Keeps the other hour within 0 to 23 and two hours away: hour 23 gives 21, hour 5 gives
        // 7, so other:00 to other:59 cannot include now.
        int other = hour < 22 ? hour + 2 : hour - 2;
        NewMsgAlertActivity alerts = openAlerts();
        tap(alerts.findViewById(R.id.no_disturb_toggle));
        // Quiet in another hour of the day: a message now is shown.
        pickTime(alerts, R.id.start_time_layout, other, 0);
        pickTime(alerts, R.id.end_time_layout, other, 59);
        back();
        assertTrue(message("outside quiet hours") != null);

        // Quiet in this hour: the times are kept, and a message now is silent.
        alerts = openAlerts();
        // The kept times are shown zero-padded, so other 7 reads "07:00" and "07:59".
        assertEquals(String.format("%02d:00", other), ((TextView) alerts.findViewById(R.id.start_time_tv)).getText().toString());
        assertEquals(String.format("%02d:59", other), ((TextView) alerts.findViewById(R.id.end_time_tv)).getText().toString());
        // The window now covers the whole current hour, from hour:00 to hour:59.
        pickTime(alerts, R.id.start_time_layout, hour, 0);
        pickTime(alerts, R.id.end_time_layout, hour, 59);
        back();
        assertNull(message("in quiet hours"));
    }

    private static boolean checked(NewMsgAlertActivity alerts, int id) {
        return ((android.widget.Checkable) alerts.findViewById(id)).isChecked();
    }

    /**
     * Tapping a time row opens a dialog; the `TimePicker` is found in its decor view, set, and the
     * dialog confirmed.
     */
    private void pickTime(NewMsgAlertActivity alerts, int row, int hour, int minute) {
        tap(alerts.findViewById(row));
        android.app.Dialog picker = waitForDialog();
        TimePicker time = find(picker.getWindow().getDecorView(), TimePicker.class);
        time.setHour(hour);
        time.setMinute(minute);
        confirm(picker);
    }
}
