/*
 * Each method returns the ScheduleManager Observable as is, so threading, errors and emitted
 * values are whatever the manager produces; only delete reshapes its argument.
 */
package com.garsavan.app.ui.schedule.list;

import android.content.Context;

import com.garsavan.app.data.model.remotemodel.Schedule;
import com.garsavan.app.data.model.remotemodel.ScheduleStatusData;
import com.garsavan.app.data.model.viewmodel.ScheduleListViewModel;
import com.garsavan.app.manager.ScheduleManager;

import java.util.List;

import rx.Observable;

/**
 * Thin pass-through to the ScheduleManager singleton; callers apply schedulers.
 */
public class ScheduleListModel implements ScheduleListContract.Model {

    @Override
    public Observable<List<ScheduleListViewModel>> loadScheduleList(long startTime, long endTime) {
        return ScheduleManager.getInstance().queryScheduleList(startTime, endTime);
    }

    @Override
    public Observable<ScheduleStatusData> closeSchedule(long scheduleId) {
        return ScheduleManager.getInstance().closeSchedule(scheduleId);
    }

    @Override
    public Observable<ScheduleStatusData> openSchedule(long scheduleId) {
        return ScheduleManager.getInstance().openSchedule(scheduleId);
    }

    @Override
    public Observable<Boolean> deleteSchedule(long scheduleId) {
        // The manager deletes by array, so the single id is wrapped in a one-element array; the
        // emitted Boolean is what the presenter checks for success.
        return ScheduleManager.getInstance().deleteSchedule(new long[]{scheduleId});
    }

    @Override
    public Observable<Boolean> sysnSchedule(long maxUpdateTime, long startTime, long endTime, long createTime) {
        return ScheduleManager.getInstance().syncSchedules(maxUpdateTime, startTime, endTime, createTime);
    }

    @Override
    public Observable<List<Schedule>> loadScheduleAll(Context context) {
        return ScheduleManager.getInstance().getScheduleAll(context);
    }
}
