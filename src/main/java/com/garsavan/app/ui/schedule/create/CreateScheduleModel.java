/*
 * Model layer for creating a schedule, returning the manager's Observable for the presenter to
 * schedule and subscribe to.
 */
package com.garsavan.app.ui.schedule.create;

import com.garsavan.app.manager.ScheduleManager;
import com.garsavan.app.data.model.viewmodel.CreateScheduleViewModel;

import org.json.JSONArray;

import rx.Observable;

public class CreateScheduleModel implements CreateScheduleContract.Model{
    @Override
    public Observable<CreateScheduleViewModel> createSchedule(int type, String title, long startTime, long endTime,
                                                              String remind, String repeat,
                                                              JSONArray accountId, JSONArray emailId, JSONArray phoneId) {
        // Forwards straight to ScheduleManager.createSchedule with no local change, so any
        // validation or mapping happens there.
        return ScheduleManager.getInstance().createSchedule(type,title,startTime,endTime,remind,repeat,accountId,emailId,phoneId);
    }
}
