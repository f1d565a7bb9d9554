/*
 * Turns view requests into model Observables, runs them through RxSchedulers.applySchedulers, and
 * reports the results through the view callbacks. Every subscription, including the bus listener
 * registered in onStart, is added to mRxManager. List queries drive the loading indicator; status
 * updates do not.
 */
package com.garsavan.app.ui.schedule.invitelist;

import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;
import com.garsavan.app.data.model.remotemodel.Schedule;
import com.garsavan.app.data.model.viewmodel.InvitationListViewModel;

import rx.Subscription;
import rx.functions.Action1;

public class InvitationListPresenter extends InvitationListContract.Presenter {

    @Override
    public void onStart() {
        // Lets other code request a reload by posting this event; the view answers by querying
        // again from cursor 0.
        mRxManager.on("event_refresh_schedule_invitation_list", new Action1<Object>() {
            @Override
            public void call(Object o) {
                mView.onEventRefreshInvitationList();
            }
        });
    }

    @Override
    public void queryAllInvitationList(long startTime,long endTime, final long nextScheduleId) {
        // Shown before subscribing and hidden on both the success and error paths.
        mView.showLoading();
        Subscription s = mModel.queryAllInvitationList(startTime,endTime,nextScheduleId)
                .compose(RxSchedulers.<InvitationListViewModel>applySchedulers())
                .subscribe(new BaseSubscriber<InvitationListViewModel>() {
                    @Override
                    protected void _onError(String message) {
                        mView.hideLoading();
                        mView.onFailed(message);
                    }

                    @Override
                    protected void _onNext(InvitationListViewModel invitationListViewModel) {
                        mView.hideLoading();
                        // A null result still hides the indicator but skips the view update, so
                        // the list and the cursor stay as they were.
                        if (invitationListViewModel != null){
                            // Passes back the request's own cursor, captured as a final parameter,
                            // so the view can tell a first page (0) from a later one.
                            mView.onSuccessGetInvitationList(nextScheduleId,invitationListViewModel);
                        }
                    }
                });
        mRxManager.add(s);
    }

    @Override
    public void updateInvitationStatus(long scheduleId, int status) {
        // Any status other than 1 or 2 is dropped with no request and no callback.
        if (status == 1){
            acceptInvitation(scheduleId,status);
        }else if (status == 2){
            refuseInvitation(scheduleId,status);
        }
    }

    /**
     * Accept and refuse differ only in which view callback receives the returned Schedule; a
     * failure prints the stack trace and shows the same fixed message.
     */
    private void acceptInvitation(long scheduleId,int status){
        Subscription s = mModel.updateInvitationStatus(scheduleId,status).compose(RxSchedulers.<Schedule>applySchedulers()).subscribe(new Action1<Schedule>() {
            @Override
            public void call(Schedule schedule) {
                mView.onSuccessAcceptInvitation(schedule);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                mView.onFailed("操作失败");
            }
        });
        mRxManager.add(s);
    }

    private void refuseInvitation(long scheduleId,int status){
        Subscription s = mModel.updateInvitationStatus(scheduleId,status).compose(RxSchedulers.<Schedule>applySchedulers()).subscribe(new Action1<Schedule>() {
            @Override
            public void call(Schedule schedule) {
                mView.onSuccessRefuseInvitation(schedule);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                mView.onFailed("操作失败");
            }
        });
        mRxManager.add(s);
    }
}
