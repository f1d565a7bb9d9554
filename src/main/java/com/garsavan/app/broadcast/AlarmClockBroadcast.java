/*
 * Receives the broadcast that AlarmScheduler registers, unpacks the AlarmClock it carries and
 * opens the wake screen for that clock.
 */
package com.garsavan.app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsavan.app.data.model.remotemodel.AlarmClock;
import com.garsavan.app.ui.AlarmClockWakeActivity;

/**
 * 描述：闹钟广播
 */
public class AlarmClockBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra key must match the one AlarmScheduler writes; a missing extra leaves
        // alarmClock null and the broadcast does nothing.
        AlarmClock alarmClock = (AlarmClock) intent.getSerializableExtra("alarm_clock");
        if (alarmClock != null) {
            AlarmClockWakeActivity.start(context, alarmClock);
        }
    }
}
