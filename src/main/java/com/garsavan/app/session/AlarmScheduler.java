/*
 * Schedules and cancels exact wake-up alarms that hand an AlarmClock to AlarmClockBroadcast, keyed
 * by the clock's id so cancelAlarm can find the pending intent that scheduleAlarm made.
 */
package com.garsavan.app.session;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.garsavan.app.broadcast.AlarmClockBroadcast;
import com.garsavan.app.data.model.remotemodel.AlarmClock;

/**
 * 描述：定时调度器
 */
public class AlarmScheduler {

    public static int requestCode = 0;

    public static void scheduleAlarm(Context context, AlarmClock alarmClock) {
        Intent intent = new Intent(context, AlarmClockBroadcast.class);
        intent.putExtra("alarm_clock", alarmClock);
        // Using the clock id as request code gives one pending intent per clock, and
        // FLAG_UPDATE_CURRENT means rescheduling the same id replaces the stored AlarmClock.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmClock.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long timeInMillis = alarmClock.remindTime;
        // From API 19 set() may be delayed or batched, so setExact keeps the time; RTC_WAKEUP
        // reads remindTime as epoch milliseconds and wakes the device.
        if (Build.VERSION.SDK_INT >= 19) {//19
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
        }
    }

    public static void cancelAlarm(Context context, int id) {
        // A bare intent still matches because pending intent lookup ignores extras; only the
        // component and request code must equal those from scheduleAlarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, new Intent(context, AlarmClockBroadcast.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
}
