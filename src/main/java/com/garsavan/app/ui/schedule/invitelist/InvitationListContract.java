/*
 * Defines the MVP contract for the invitation list. The view receives results and loading state,
 * the presenter takes list and status requests, and the model returns both as RxJava Observables.
 */
package com.garsavan.app.ui.schedule.invitelist;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.remotemodel.Schedule;
import com.garsavan.app.data.model.viewmodel.InvitationListViewModel;

import rx.Observable;

/**
 * 邀请列表的contract
 */
public interface InvitationListContract {

    abstract class Presenter extends BasePresenter<View, Model> {
        /**
         * nextScheduleId is the paging cursor, 0 for the first page.
         */
        abstract void queryAllInvitationList(long startTime,long endTime, long nextScheduleId);

        /**
         * status is 1 to accept or 2 to refuse; the implementing presenter ignores any other
         * value.
         */
        abstract void updateInvitationStatus(long scheduleId,int status);
    }

    interface Model extends BaseModel {
        Observable<InvitationListViewModel> queryAllInvitationList(long startTime,long endTime, long nextScheduleId);

        Observable<Schedule> updateInvitationStatus(long scheduleId,int status);
    }

    interface View extends BaseView {
        /**
         * nextScheduleId is the cursor the request was sent with, not the one for the following
         * page.
         */
        void onSuccessGetInvitationList(long nextScheduleId,InvitationListViewModel invitationListViewModel);

        void onEventRefreshInvitationList();

        void onFailed(String msg);

        void showLoading();

        void hideLoading();

        void onSuccessAcceptInvitation(Schedule schedule);

        void onSuccessRefuseInvitation(Schedule schedule);
    }
}
