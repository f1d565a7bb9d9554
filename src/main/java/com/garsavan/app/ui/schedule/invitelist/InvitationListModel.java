/*
 * Supplies the presenter with Observables by handing each call to a singleton manager. It holds no
 * state and applies no schedulers, so thread switching is left to the presenter.
 */
package com.garsavan.app.ui.schedule.invitelist;

import com.garsavan.app.manager.InvitationManager;
import com.garsavan.app.manager.ScheduleManager;
import com.garsavan.app.data.model.remotemodel.Schedule;
import com.garsavan.app.data.model.viewmodel.InvitationListViewModel;

import rx.Observable;

public class InvitationListModel implements InvitationListContract.Model {

    @Override
    public Observable<InvitationListViewModel> queryAllInvitationList(long startTime,long endTime, final long nextScheduleId) {
        // Listing goes through InvitationManager, and status updates go through ScheduleManager.
        return InvitationManager.getInstance().getInvitationList(startTime,endTime,nextScheduleId);
    }

    @Override
    public Observable<Schedule> updateInvitationStatus(long scheduleId, int status) {
        return ScheduleManager.getInstance().updateInvitationStatus(scheduleId,status);
    }
}
