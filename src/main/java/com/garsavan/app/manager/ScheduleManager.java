package com.garsavan.app.manager;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.data.model.remotemodel.Schedule;
import com.garsavan.app.data.model.viewmodel.CreateScheduleViewModel;
import com.garsavan.app.data.repository.ScheduleRepository;

import org.json.JSONArray;

import rx.Observable;
import rx.functions.Func1;

public class ScheduleManager {
    private static volatile ScheduleManager instance = null;

    private ScheduleManager() {
    }

    public static ScheduleManager getInstance() {
        if (instance == null) {
            synchronized (ScheduleManager.class) {
                if (instance == null) {
                    instance = new ScheduleManager();
                }
            }
        }
        return instance;
    }

    public Observable<CreateScheduleViewModel> createSchedule(int type,
                                                              String subject,
                                                              long startTime,
                                                              long endTime,
                                                              String location,
                                                              String description,
                                                              JSONArray members,
                                                              JSONArray mailMembers,
                                                              JSONArray mobileMembers) {
        return ScheduleRepository.getInstance().createSchedule(type, subject, startTime,
                endTime, location, description, members, mailMembers, mobileMembers)
                .map(new Func1<Schedule, CreateScheduleViewModel>() {
                    @Override
                    public CreateScheduleViewModel call(Schedule schedule) {
                        return convertToCreateViewModel(schedule);
                    }
                });
    }

    public CreateScheduleViewModel convertToCreateViewModel(Schedule schedule) {
        try {
            CreateScheduleViewModel createScheduleViewModel = new CreateScheduleViewModel();
            createScheduleViewModel.scheduleId = schedule.scheduleId;
            createScheduleViewModel.founderId = schedule.founderId;
            createScheduleViewModel.founderName = schedule.founderName;
            createScheduleViewModel.status = schedule.status;
            createScheduleViewModel.type = schedule.type;
            createScheduleViewModel.subject = schedule.subject;
            createScheduleViewModel.startTime = schedule.startTime;
            createScheduleViewModel.endTime = schedule.endTime;
            createScheduleViewModel.createTime = schedule.createTime;
            createScheduleViewModel.updateTime = schedule.updateTime;
            createScheduleViewModel.members = schedule.members;
            createScheduleViewModel.mailMembers = schedule.mailMembers;
            createScheduleViewModel.mobileMembers = schedule.mobileMembers;
            createScheduleViewModel.remind = schedule.remind;
            createScheduleViewModel.repeat = schedule.repeat;
            createScheduleViewModel.attachments = schedule.attachments;
            createScheduleViewModel.invitationStatuses = schedule.invitationStatuses;
            return createScheduleViewModel;
        } catch (Exception e) {
            Logger.error("构建CreateScheduleViewModel出错");
            e.printStackTrace();
            return null;
        }
    }

    public Schedule convertToSchedule(CreateScheduleViewModel createScheduleViewModel){
        try {
            Schedule schedule = new Schedule();
            schedule.scheduleId = createScheduleViewModel.scheduleId;
            schedule.founderId = createScheduleViewModel.founderId;
            schedule.founderName = createScheduleViewModel.founderName;
            schedule.status = createScheduleViewModel.status;
            schedule.type = createScheduleViewModel.type;
            schedule.subject = createScheduleViewModel.subject;
            schedule.startTime = createScheduleViewModel.startTime;
            schedule.endTime = createScheduleViewModel.endTime;
            schedule.createTime = createScheduleViewModel.createTime;
            schedule.updateTime = createScheduleViewModel.updateTime;
            schedule.members = createScheduleViewModel.members;
            schedule.mailMembers = createScheduleViewModel.mailMembers;
            schedule.mobileMembers = createScheduleViewModel.mobileMembers;
            schedule.remind = createScheduleViewModel.remind;
            schedule.repeat = createScheduleViewModel.repeat;
            schedule.attachments = createScheduleViewModel.attachments;
            schedule.invitationStatuses = createScheduleViewModel.invitationStatuses;
            return schedule;
        } catch (Exception e) {
            Logger.error("构建Schedule出错");
            e.printStackTrace();
            return null;
        }
    }
}
