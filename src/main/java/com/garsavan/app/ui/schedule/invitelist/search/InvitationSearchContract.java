/*
 * MVP contract for the invitation search screen. The View renders results, loading state and
 * invitation outcomes, and the Model exposes Rx Observables for network search, local search and
 * status updates. The Presenter subscribes to the Model and drives the View.
 */
package com.garsavan.app.ui.schedule.invitelist.search;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.remotemodel.Schedule;
import com.garsavan.app.data.model.viewmodel.ScheduleSearchViewModel;

import java.util.List;

import rx.Observable;

interface InvitationSearchContract {

    interface View extends BaseView {
        /**
         * isMore is one of the activity's footer modes. nextScheduleId is the paging cursor, where
         * 0 from a network search means no further pages.
         */
        void fillAdapter(List<Schedule> list, int isMore, long nextScheduleId);

        void showMsg(String msg);

        void showLoading();

        void hideLoading();

        void onEventRefreshInvitationList();

        void onFailed(String msg);

        void onSuccessAcceptInvitation(Schedule schedule);

        void onSuccessRefuseInvitation(Schedule schedule);
    }

    interface Model extends BaseModel {
        Observable<ScheduleSearchViewModel> search(String searchKey, long nextScheduleId);

        Observable<List<Schedule>> searchLocal(String searchKey);

        Observable<Schedule> updateInvitationStatus(long scheduleId, int status);
    }

    abstract class Presenter extends BasePresenter<View, Model> {

        abstract void search(String searchKey, long nextScheduleId);

        abstract void searchLocal(String searchKey);

        abstract void updateInvitationStatus(long scheduleId, int status);
    }

}
