/*
 * Converts between the Schedule model and ScheduleDetailViewModel field by field, and exposes a
 * detail query that delivers the repository's schedule as a view model. Both converters copy the
 * same sixteen fields in opposite directions, so a field added to one model must be added to both
 * methods to keep round trips lossless. Fields are assigned, not cloned, so object-valued fields
 * such as members, remind, repeat and attachments end up shared between the two objects. Any
 * exception during conversion, including from a null input, is logged and turns into a null
 * result.
 */
package com.garsavan.app.manager;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.data.model.remotemodel.Schedule;
import com.garsavan.app.data.model.viewmodel.ScheduleDetailViewModel;
import com.garsavan.app.data.repository.ScheduleRepository;

import rx.Observable;
import rx.functions.Func1;

/**
 * 日程详情管理器
 */
public class ScheduleDetailManager {

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile ScheduleDetailManager instance = null;

    public static ScheduleDetailManager getInstance() {
        if (null == instance) {
            synchronized (ScheduleDetailManager.class) {
                if (null == instance) {
                    instance = new ScheduleDetailManager();
                }
            }
        }

        return instance;
    }

    /**
     * Private so getInstance is the only way to obtain the manager.
     */
    private ScheduleDetailManager() {
    }

    /**
     * 转化Schedule
     */
    public Schedule toSchedule(ScheduleDetailViewModel scheduleDetailViewModel) {
        Schedule schedule = null;
        try {
            schedule = new Schedule();
            schedule.scheduleId = scheduleDetailViewModel.scheduleId;
            schedule.founderId = scheduleDetailViewModel.founderId;
            schedule.founderName = scheduleDetailViewModel.founderName;
            schedule.status = scheduleDetailViewModel.status;
            schedule.type = scheduleDetailViewModel.type;
            schedule.subject = scheduleDetailViewModel.subject;
            schedule.startTime = scheduleDetailViewModel.startTime;
            schedule.endTime = scheduleDetailViewModel.endTime;
            schedule.createTime = scheduleDetailViewModel.createTime;
            schedule.updateTime = scheduleDetailViewModel.updateTime;
            schedule.members = scheduleDetailViewModel.members;
            schedule.mailMembers = scheduleDetailViewModel.mailMembers;
            schedule.remind = scheduleDetailViewModel.remind;
            schedule.repeat = scheduleDetailViewModel.repeat;
            schedule.attachments = scheduleDetailViewModel.attachments;
            schedule.invitationStatuses = scheduleDetailViewModel.invitationStatuses;
        } catch (Exception e) {
            Logger.error("构建Schedule出错");
            e.printStackTrace();
            // Reset so a partly filled object is never handed back.
            schedule = null;
        }
        return schedule;
    }

    /**
     * 转化ScheduleDetailViewModel
     */
    public ScheduleDetailViewModel toScheduleDetailViewModel(Schedule scheduleDetail) {
        ScheduleDetailViewModel scheduleDetailViewModel = null;
        try {
            scheduleDetailViewModel = new ScheduleDetailViewModel();

            scheduleDetailViewModel.scheduleId = scheduleDetail.scheduleId;
            scheduleDetailViewModel.founderId = scheduleDetail.founderId;
            scheduleDetailViewModel.founderName = scheduleDetail.founderName;
            scheduleDetailViewModel.status = scheduleDetail.status;
            scheduleDetailViewModel.type = scheduleDetail.type;
            scheduleDetailViewModel.subject = scheduleDetail.subject;
            scheduleDetailViewModel.startTime = scheduleDetail.startTime;
            scheduleDetailViewModel.endTime = scheduleDetail.endTime;
            scheduleDetailViewModel.createTime = scheduleDetail.createTime;
            scheduleDetailViewModel.updateTime = scheduleDetail.updateTime;
            scheduleDetailViewModel.members = scheduleDetail.members;
            scheduleDetailViewModel.mailMembers = scheduleDetail.mailMembers;
            scheduleDetailViewModel.remind = scheduleDetail.remind;
            scheduleDetailViewModel.repeat = scheduleDetail.repeat;
            scheduleDetailViewModel.attachments = scheduleDetail.attachments;
            scheduleDetailViewModel.invitationStatuses = scheduleDetail.invitationStatuses;
        } catch (Exception e) {
            Logger.error("构建ScheduleDetailViewModel出错");
            e.printStackTrace();
            scheduleDetailViewModel = null;
        }
        return scheduleDetailViewModel;
    }

    /**
     * 查询日程详情
     */
    public Observable<ScheduleDetailViewModel> queryScheduleDetail(long scheduleId) {
        // A failed conversion is emitted as a null item, not as an error on the Observable.
        return ScheduleRepository.getInstance().queryScheduleDetail(scheduleId)
                .map(new Func1<Schedule, ScheduleDetailViewModel>() {
                    @Override
                    public ScheduleDetailViewModel call(Schedule schedule) {
                        return toScheduleDetailViewModel(schedule);
                    }
                });
    }
}
