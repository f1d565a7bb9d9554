/*
 * Supplies the presenter's three data streams by returning ScheduleManager's Observables
 * unchanged. Subscribing, error handling and paging decisions all happen in the presenter.
 */
package com.garsavan.app.ui.schedule.invitelist.search;

import com.garsavan.app.data.model.remotemodel.Schedule;
import com.garsavan.app.data.model.viewmodel.ScheduleSearchViewModel;
import com.garsavan.app.manager.ScheduleManager;

import java.util.List;

import rx.Observable;

/**
 * Thin pass-through to the ScheduleManager singleton. Threading is applied by the presenter, not
 * here.
 */
public class InvitationSearchModel implements InvitationSearchContract.Model {

    @Override
    public Observable<ScheduleSearchViewModel> search(String searchKey, long nextScheduleId) {
        return ScheduleManager.getInstance().searchSchedule(searchKey, nextScheduleId);
    }

    @Override
    public Observable<List<Schedule>> searchLocal(String searchKey) {
        return ScheduleManager.getInstance().getSchedules(searchKey);
    }

    /**
     * The presenter only ever sends status 1 or 2 through here.
     */
    @Override
    public Observable<Schedule> updateInvitationStatus(long scheduleId, int status) {
        return ScheduleManager.getInstance().updateInvitationStatus(scheduleId, status);
    }
}
