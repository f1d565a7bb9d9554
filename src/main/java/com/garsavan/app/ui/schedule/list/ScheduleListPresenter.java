/*
 * Drives the schedule list screen: each public method turns a Date or an id into a Model call,
 * applies RxSchedulers, and reports back through the matching View callback or onFail. Loads
 * expand a date to a millisecond range for one day or one month, and pass the result through
 * filterScheduleData before the View sees it. Every subscription is added to mRxManager, which
 * also carries the refresh event registered in onStart.
 */
package com.garsavan.app.ui.schedule.list;

import com.garsavan.app.data.model.remotemodel.InvitationStatus;
import com.garsavan.app.data.model.remotemodel.ScheduleStatusData;
import com.garsavan.app.data.model.viewmodel.ScheduleListViewModel;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;
import com.garsavan.app.manager.ScheduleManager;
import com.garsavan.app.session.AppSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class ScheduleListPresenter extends ScheduleListContract.Presenter {

    @Override
    public void onStart() {
        //监听刷新日程列表事件
        mRxManager.on("event_refresh_schedule_list", new Action1<Object>() {
            @Override
            public void call(Object o) {
                mView.onRefreshScheduleList();
            }
        });
    }

    @Override
    public void loadScheduleMonth(Date date) {
        // Covers the whole month in the default time zone. For a date in a leap-year February the
        // range is day 1 00:00:00 to day 29 23:59:59. The start bound clears the millisecond
        // field; the end bound keeps it as taken from date.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        // The first day of the month.
        int day = cal.getActualMinimum(Calendar.DATE);
        cal.set(year, month, day, 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long startTime = cal.getTimeInMillis();

        // The last day follows the month of date, e.g. 30 for any day of April 2024.
        cal.setTime(date);
        day = cal.getActualMaximum(Calendar.DATE);
        cal.set(year, month, day, 23, 59, 59);
        long endTime = cal.getTimeInMillis();

        Subscription subscribe = mModel.loadScheduleList(startTime, endTime)
                .compose(RxSchedulers.<List<ScheduleListViewModel>>applySchedulers())
                .subscribe(new Action1<List<ScheduleListViewModel>>() {
                    @Override
                    public void call(List<ScheduleListViewModel> scheduleList) {
                        // Drops schedules that were neither created by the user nor carry
                        // invitation status 1; an empty result arrives as null.
                        List<ScheduleListViewModel> filterList = filterScheduleData(scheduleList);
                        mView.onSuccessLoadScheduleMonth(filterList);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed month load and a failed day load show the same message.
                        mView.onFail("加载日程失败");
                    }
                });
        // Registered with mRxManager like the refresh listener; the other calls do the same.
        mRxManager.add(subscribe);
    }

    @Override
    public void loadScheduleDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        // Unlike the month load, the day of date is kept. Example: 2024-05-10 14:30:12.345 gives
        // 2024-05-10 00:00:00.000 to 2024-05-10 23:59:59.345 in the default time zone.
        int day = cal.get(Calendar.DATE);
        // Same calendar day, 00:00:00 to 23:59:59; the milliseconds of date carry into the end
        // bound.
        cal.set(year, month, day, 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long startTime = cal.getTimeInMillis();

        cal.setTime(date);
        cal.set(year, month, day, 23, 59, 59);
        long endTime = cal.getTimeInMillis();

        Subscription subscribe = mModel.loadScheduleList(startTime, endTime)
                .compose(RxSchedulers.<List<ScheduleListViewModel>>applySchedulers())
                .subscribe(new Action1<List<ScheduleListViewModel>>() {
                    @Override
                    public void call(List<ScheduleListViewModel> scheduleList) {
                        //日程过滤
                        List<ScheduleListViewModel> filterList = filterScheduleData(scheduleList);

                        mView.onSuccessLoadScheduleDay(filterList);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mView.onFail("加载日程失败");
                    }
                });
        mRxManager.add(subscribe);
    }

    @Override
    public void syncScheduleMonth(long maxUpdateTime, Date date) {
        // Builds the same whole-month window as loadScheduleMonth, but sends it to the server sync
        // instead of a local query.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.getActualMinimum(Calendar.DATE);
        cal.set(year, month, day, 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long startTime = cal.getTimeInMillis();

        cal.setTime(date);
        day = cal.getActualMaximum(Calendar.DATE);
        cal.set(year, month, day, 23, 59, 59);
        long endTime = cal.getTimeInMillis();

        //同步日程
        syncSchedule(maxUpdateTime, startTime, endTime, 0);
    }

    private void syncSchedule(long maxUpdateTime, long startTime, long endTime, long createTime) {
        // The message handed to _onError is replaced by a fixed text.
        Subscription subscribe = mModel.sysnSchedule(maxUpdateTime, startTime, endTime, createTime)
                .compose(RxSchedulers.<Boolean>applySchedulers())
                .subscribe(new BaseSubscriber<Boolean>() {
                    @Override
                    protected void _onError(String message) {
                        mView.onFail("同步日程失败");
                    }

                    @Override
                    protected void _onNext(Boolean isSuccess) {
                        // Each emission triggers the view's reload of both queries.
                        mView.onSuccessSyncScheduleMonth();
                    }
                });

        mRxManager.add(subscribe);
    }

    @Override
    public void updateScheduleStatus(final long scheduleId, int status) {
        // 1001 closes and 1000 opens the schedule; any other status makes no call and gets no
        // callback.
        if (status == 1001) {
            Subscription subscribe = mModel.closeSchedule(scheduleId)
                    .compose(RxSchedulers.<ScheduleStatusData>applySchedulers())
                    .subscribe(new Action1<ScheduleStatusData>() {
                        @Override
                        public void call(ScheduleStatusData scheduleStatusData) {
                            // Both directions report the same success, after which the view
                            // reloads.
                            mView.onSuccessUpdateScheduleStatus();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            mView.onFail("修改日程状态失败");
                        }
                    });

            mRxManager.add(subscribe);
        } else if (status == 1000) {
            Subscription subscribe = mModel.openSchedule(scheduleId)
                    .compose(RxSchedulers.<ScheduleStatusData>applySchedulers())
                    .subscribe(new Action1<ScheduleStatusData>() {
                        @Override
                        public void call(ScheduleStatusData scheduleStatusData) {
                            mView.onSuccessUpdateScheduleStatus();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            mView.onFail("修改日程状态失败");
                        }
                    });

            mRxManager.add(subscribe);
        }
    }

    @Override
    public void deleteSchedule(final long scheduleId) {
        // The model wraps the id into a one-element array for the manager.
        Subscription subscribe = mModel.deleteSchedule(scheduleId)
                .compose(RxSchedulers.<Boolean>applySchedulers())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isSuccess) {
                        // A false result is reported like an error, so the view reloads and
                        // cancels the alarm only after a true result.
                        if (isSuccess) {
                            mView.onSuccessDeleteSchedule(scheduleId);
                        } else {
                            mView.onFail("删除失败");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mView.onFail("删除失败");
                    }
                });

        mRxManager.add(subscribe);
    }

    /**
     * 过滤日程数据
     */
    private List<ScheduleListViewModel> filterScheduleData(List<ScheduleListViewModel> scheduleList) {
        // Null or empty input returns null instead of an empty list, and the view's callbacks
        // receive it as such; a non-empty input whose items are all dropped returns an empty list.
        if (scheduleList == null || scheduleList.size() == 0) {
            return null;
        }

        List<ScheduleListViewModel> result = new ArrayList<>();

        for (ScheduleListViewModel item : scheduleList) {
            if (item == null) {
                continue;
            }

            //自己创建的日程
            long founderId = item.founderId;
            // The current user id is read anew for every item; a creator match wins before any
            // invitation lookup.
            if (founderId == AppSettings.getUserInfo().id) {
                result.add(item);
                continue;
            }

            // Only schedules the user did not create reach this test. Items matching neither test
            // are dropped.
            InvitationStatus status = ScheduleManager.getInstance()
                    .findMyInvitationStatus(ScheduleManager.getInstance().toSchedule(item));
            if (status != null) {
                if (status.status == 1) {
                    //受邀状态为1的日程
                    result.add(item);
                }
            }
        }

        return result;
    }

}
