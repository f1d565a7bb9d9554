/*
 * Fetches a page of invitations for a time window from the schedule repository and repackages it
 * as a screen model. One lazily created instance is shared through getInstance.
 */
package com.garsavan.app.manager;

import com.garsavan.app.data.model.remotemodel.ScheduleListData;
import com.garsavan.app.data.model.viewmodel.InvitationListViewModel;
import com.garsavan.app.data.repository.ScheduleRepository;

import rx.Observable;
import rx.functions.Func1;

public class InvitationManager {

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile InvitationManager instance = null;

    private InvitationManager() {

    }

    public static InvitationManager getInstance() {
        if (instance == null) {
            synchronized (InvitationManager.class) {
                if (instance == null) {
                    instance = new InvitationManager();
                }
            }
        }

        return instance;
    }

    /**
     * 查询所有的邀请
     */
    public Observable<InvitationListViewModel> getInvitationList(long startTime, long endTime, long nextScheduleId) {
        return ScheduleRepository.getInstance().queryAllInvitationList(startTime, endTime, nextScheduleId)
                .map(new Func1<ScheduleListData, InvitationListViewModel>() {
                    @Override
                    public InvitationListViewModel call(ScheduleListData scheduleListData) {
                        // Copies the schedules and the nextScheduleId value from the response; the
                        // id is the same kind this method takes as its last argument.
                        // scheduleListData is dereferenced directly, so the repository must not
                        // emit null.
                        InvitationListViewModel invitationListViewModel = new InvitationListViewModel();
                        invitationListViewModel.nextScheduleId = scheduleListData.nextScheduleId;
                        invitationListViewModel.schedules = scheduleListData.schedules;
                        return invitationListViewModel;
                    }
                });
    }
}
