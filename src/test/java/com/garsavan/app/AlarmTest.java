/*
 * Creates two schedules in the app, fires each one's alarm by hand and checks the reminder screen
 * it wakes. The first reminder's confirm opens the schedule's detail; the second's cancel closes
 * the screen, ends its sound and opens nothing. The ring helper picks the alarm by its exact
 * trigger time and sends its pending intent.
 */
package com.garsavan.app;

import android.app.PendingIntent;
import android.media.MediaPlayer;

import com.garsavan.app.ui.AlarmClockWakeActivity;
import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.schedule.detail.ScheduleDetailActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reminder: each schedule's alarm wakes the reminder screen, which sounds until "知道了" closes
 * it; "去日程看看" opens the schedule's detail.
 */
public class AlarmTest extends ScheduleSteps {

    @Test
    public void eachScheduleKeepsItsAlarmAndTheReminderOpensItsDetailOrCloses() throws Exception {
        // The device can play the app's sound: one second long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.message),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Each player the app creates is kept in order, so index 0 belongs to the first reminder
        // and index 1 to the second.
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        JsonObject ann = signUp("ann@garsavan.test", "secret1");
        MainActivity main = openAs(ann);
        long dentist = hoursLater(2), gym = hoursLater(3);
        createInApp(main, "Dentist", dentist);
        createInApp(main, "Gym", gym);
        waitUntil("both alarms", () -> alarms().size() == 2);

        // The alarm is expected 15 minutes before the schedule: for a dentist time T it must be
        // set at exactly T minus 900000 ms.
        AlarmClockWakeActivity wake = ring(dentist - 15 * 60000);
        // The reminder's second visible text must end with the schedule's title; on failure all
        // its texts are shown.
        assertTrue(texts(wake).toString(), texts(wake).get(1).endsWith("Dentist"));
        assertTrue(players.get(0).isPlaying() && players.get(0).isLooping());
        tap(wake.findViewById(R.id.confirm_tv));
        ScheduleDetailActivity detail = next(ScheduleDetailActivity.class);
        waitUntil("the schedule's detail", () -> texts(detail).contains("Dentist"));
        assertTrue(wake.isFinishing());

        AlarmClockWakeActivity second = ring(gym - 15 * 60000);
        assertTrue(texts(second).get(1).endsWith("Gym"));
        tap(second.findViewById(R.id.cancel_tv));
        assertTrue(second.isFinishing());
        // Cancel must release the second reminder's player, leaving it in the END state, while
        // starting no activity.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The device's clock reaches the alarm set for that time: its broadcast goes out. */
    private AlarmClockWakeActivity ring(long at) throws Exception {
        // The alarm whose trigger time matches exactly is kept; if none matches, operation stays
        // null and send fails the test.
        PendingIntent operation = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
            operation = alarm.triggerAtTime == at ? alarm.operation : operation;
        }
        operation.send();
        // Settling lets the broadcast run on the main looper, so the reminder screen it starts is
        // waiting for next.
        settle();
        return next(AlarmClockWakeActivity.class);
    }
}
