/*
 * Defines the roles of the schedule list screen as a contract. The Model exposes schedule queries,
 * status changes, deletion and server sync as RxJava Observables; the Presenter turns dates and
 * ids into those calls; the View receives each outcome through one success callback per operation,
 * or through onFail with a message. Presenter extends BasePresenter typed on View and Model, which
 * the shown implementation reaches as mView and mModel.
 */
package com.garsavan.app.ui.schedule.list;

import android.content.Context;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.remotemodel.Schedule;
import com.garsavan.app.data.model.remotemodel.ScheduleStatusData;
import com.garsavan.app.data.model.viewmodel.ScheduleListViewModel;

import java.util.Date;
import java.util.List;

import rx.Observable;

/**
 * 日程
 */
public interface ScheduleListContract {

    interface View extends BaseView {
        void onFail(String msg);

        void onSuccessLoadScheduleDay(List<ScheduleListViewModel> scheduleList);

        void onSuccessLoadScheduleMonth(List<ScheduleListViewModel> scheduleList);

        void onSuccessUpdateScheduleStatus();

        void onSuccessDeleteSchedule(long scheduleId);

        void onSuccessSyncScheduleMonth();

        void onRefreshScheduleList();
    }

    interface Model extends BaseModel {
        //加载日程列表
        Observable<List<ScheduleListViewModel>> loadScheduleList(long startTime, long endTime);

        Observable<ScheduleStatusData> closeSchedule(long scheduleId);

        Observable<ScheduleStatusData> openSchedule(long scheduleId);

        Observable<Boolean> deleteSchedule(long scheduleId);

        /**
         * Takes the newest known update time plus a millisecond window; the shown presenter fills
         * the window with one whole month and passes 0 as the last argument.
         */
        Observable<Boolean> sysnSchedule(long maxUpdateTime, long startTime, long endTime, long updateTime);

        Observable<List<Schedule>> loadScheduleAll(Context context);
    }

    abstract class Presenter extends BasePresenter<View, Model> {
        public abstract void loadScheduleDay(Date date);

        public abstract void loadScheduleMonth(Date date);

        public abstract void updateScheduleStatus(long scheduleId, int status);

        public abstract void syncScheduleMonth(long maxUpdateTime, Date date);

        public abstract void deleteSchedule(long scheduleId);
    }

}
