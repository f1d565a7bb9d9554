/*
 * Runs the invitation search's Rx calls. Each model Observable gets RxSchedulers.applySchedulers,
 * is subscribed, and its Subscription is added to mRxManager. Local results are always shown with
 * the network-search footer, while network results pick load-more or no footer from the returned
 * cursor. Status updates branch into accept and refuse paths that differ only in which view
 * callback reports success. onStart hooks a bus event that reruns the network search.
 */
package com.garsavan.app.ui.schedule.invitelist.search;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;
import com.garsavan.app.data.model.remotemodel.Schedule;
import com.garsavan.app.data.model.viewmodel.ScheduleSearchViewModel;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class InvitationSearchPresenter extends InvitationSearchContract.Presenter {

    @Override
    void searchLocal(String searchKey) {
        Subscription subscription = mModel.searchLocal(searchKey)
                .compose(RxSchedulers.<List<Schedule>>applySchedulers())
                .subscribe(new BaseSubscriber<List<Schedule>>() {
                    @Override
                    protected void _onError(String msg) {
                        // An error still calls fillAdapter with null, so the screen switches to
                        // its empty state.
                        mView.hideLoading();
                        mView.fillAdapter(null, 0, 0);
                        Logger.error("本地搜索失败：" + msg);
                    }

                    @Override
                    protected void _onNext(List<Schedule> list) {
                        mView.hideLoading();
                        // isMore 0 is SEARCH_NET_FOOTER and the cursor is 0, so local results
                        // always offer a network search and carry no paging.
                        mView.fillAdapter(list, 0, 0);
                    }
                });
        mRxManager.add(subscription);
    }

    @Override
    public void search(String searchKey, long nextScheduleId) {
        Subscription subscription = mModel.search(searchKey, nextScheduleId)
                .compose(RxSchedulers.<ScheduleSearchViewModel>applySchedulers())
                .subscribe(new BaseSubscriber<ScheduleSearchViewModel>() {
                    @Override
                    protected void _onError(String msg) {
                        // A failed network search only hides loading and shows a toast. The list
                        // and the stored cursor stay as they were.
                        mView.hideLoading();
                        mView.showMsg("搜索失败");
                        Logger.error("搜索失败：" + msg);
                    }

                    @Override
                    protected void _onNext(ScheduleSearchViewModel mScheduleSearchViewModel) {
                        // A returned cursor of 0 means no more pages and gives NO_FOOTER. Any
                        // other cursor, such as 57, gives SHOW_MORE_FOOTER and is passed on so
                        // load more can request from 57.
                        if (mScheduleSearchViewModel != null) {
                            mView.fillAdapter(mScheduleSearchViewModel.schedules,
                                    mScheduleSearchViewModel.getNextScheduleId() == 0 ? InvitationSearchActivity.NO_FOOTER : InvitationSearchActivity.SHOW_MORE_FOOTER,
                                    mScheduleSearchViewModel.nextScheduleId);
                        } else {
                            // A null result is shown as an empty list, plus a retry message.
                            mView.fillAdapter(null, 0, 0);
                            mView.showMsg("搜索失败，请重试");
                        }
                    }
                });

        mRxManager.add(subscription);
    }

    @Override
    public void updateInvitationStatus(long scheduleId, int status) {
        // Only status 1 (accept) and status 2 (refuse) do anything. Other codes are ignored
        // without any callback.
        if (status == 1) {
            //接受
            acceptInvitation(scheduleId, status);
        } else if (status == 2) {
            //拒绝
            refuseInvitation(scheduleId, status);
        }
    }

    @Override
    public void onStart() {
        // Each event on the bus key event_refresh_schedule_invitation_list makes the view rerun
        // its network search from the first page.
        mRxManager.on("event_refresh_schedule_invitation_list", new Action1<Object>() {
            @Override
            public void call(Object o) {
                mView.onEventRefreshInvitationList();
            }
        });
    }

    /**
     * On success the updated schedule goes to the view, which replaces the row and schedules an
     * alarm. On failure it prints the stack trace and shows a fixed message.
     */
    private void acceptInvitation(long scheduleId, int status) {
        Subscription subscription = mModel.updateInvitationStatus(scheduleId, status)
                .compose(RxSchedulers.<Schedule>applySchedulers())
                .subscribe(new Action1<Schedule>() {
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
        mRxManager.add(subscription);
    }

    /**
     * Same as acceptInvitation, except success goes to onSuccessRefuseInvitation, which sets no
     * alarm.
     */
    private void refuseInvitation(long scheduleId, int status) {
        Subscription subscription = mModel.updateInvitationStatus(scheduleId, status)
                .compose(RxSchedulers.<Schedule>applySchedulers())
                .subscribe(new Action1<Schedule>() {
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

        mRxManager.add(subscription);
    }
}
