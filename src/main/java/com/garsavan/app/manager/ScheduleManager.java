/*
 * Bridges schedule screens and ScheduleRepository. Repository observables are passed through or
 * mapped into view models, and Schedule, CreateScheduleViewModel and ScheduleListViewModel are
 * converted into each other by field-by-field copies that return null on any failure. Repeat
 * descriptions and reminder alarms are built locally: scheduleAlarm derives a trigger time from
 * the first reminder offset and hands an AlarmClock to AlarmScheduler. The logged-in user from
 * AppSettings is read when looking up the user's own invitation entry. The private constructor and
 * double-checked getInstance keep a single shared instance.
 */
package com.garsavan.app.manager;

import android.content.Context;

import com.ralverel.tools.util.DateUtils;
import com.ralverel.tools.util.Logger;
import com.ralverel.tools.util.TimeUtil;
import com.garsavan.app.data.model.ScheduleDay;
import com.garsavan.app.data.model.ScheduleMonth;
import com.garsavan.app.data.model.ScheduleWeek;
import com.garsavan.app.data.model.remotemodel.AlarmClock;
import com.garsavan.app.data.model.remotemodel.InvitationStatus;
import com.garsavan.app.data.model.remotemodel.Schedule;
import com.garsavan.app.data.model.remotemodel.ScheduleRepeat;
import com.garsavan.app.data.model.remotemodel.ScheduleSearchData;
import com.garsavan.app.data.model.remotemodel.ScheduleStatusData;
import com.garsavan.app.data.model.viewmodel.CreateScheduleViewModel;
import com.garsavan.app.data.model.viewmodel.ScheduleListViewModel;
import com.garsavan.app.data.model.viewmodel.ScheduleSearchViewModel;
import com.garsavan.app.data.repository.ScheduleRepository;
import com.garsavan.app.session.AlarmScheduler;
import com.garsavan.app.session.AppSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import rx.Observable;
import rx.functions.Func1;

public class ScheduleManager {
    private static volatile ScheduleManager instance = null;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private ScheduleManager() {
    }

    public static ScheduleManager getInstance() {
        // Double-checked locking on the volatile field: the lock is taken only while no instance
        // exists, and the second check stops a waiting thread from building a second one.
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
                                                              String remind,
                                                              String repeat,
                                                              JSONArray members,
                                                              JSONArray mailMembers,
                                                              JSONArray mobileMembers) {
        // All nine values are forwarded unchanged. The mapped result is null instead of an error
        // when the copy fails.
        return ScheduleRepository.getInstance().createSchedule(type, subject, startTime,
                endTime, remind, repeat, members, mailMembers, mobileMembers)
                .map(new Func1<Schedule, CreateScheduleViewModel>() {
                    @Override
                    public CreateScheduleViewModel call(Schedule schedule) {
                        return convertToCreateViewModel(schedule);
                    }
                });
    }

    public CreateScheduleViewModel convertToCreateViewModel(Schedule schedule) {
        try {
            // Object fields are assigned by reference, so the view model shares members, remind,
            // repeat, attachments and invitation statuses with the schedule. A null schedule
            // throws on the first read, which is logged and turned into null.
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
            // Inverse of convertToCreateViewModel over the same seventeen fields, so copying a
            // schedule into a view model and back gives a Schedule with the same values.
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

    /**
     * Shallow field copy. The lists are shared with the source schedule. A failure, including a
     * null schedule, is logged and gives null.
     */
    public ScheduleListViewModel toListViewModel(Schedule schedule) {
        ScheduleListViewModel viewModel;
        try {
            // Declared outside the try so the catch can set it to null and the single return
            // serves both paths.
            viewModel = new ScheduleListViewModel();
            viewModel.scheduleId = schedule.scheduleId;
            viewModel.founderId = schedule.founderId;
            viewModel.founderName = schedule.founderName;
            viewModel.status = schedule.status;
            viewModel.type = schedule.type;
            viewModel.subject = schedule.subject;
            viewModel.startTime = schedule.startTime;
            viewModel.endTime = schedule.endTime;
            viewModel.createTime = schedule.createTime;
            viewModel.updateTime = schedule.updateTime;
            viewModel.members = schedule.members;
            viewModel.mailMembers = schedule.mailMembers;
            viewModel.mobileMembers = schedule.mobileMembers;
            viewModel.remind = schedule.remind;
            viewModel.repeat = schedule.repeat;
            viewModel.attachments = schedule.attachments;
            viewModel.invitationStatuses = schedule.invitationStatuses;
        } catch (Exception e) {
            Logger.error("构建ScheduleListViewModel出错");
            viewModel = null;
            e.printStackTrace();
        }
        return viewModel;
    }

    /**
     * Reverse of toListViewModel, with the same shallow copy and the same null on failure.
     */
    public Schedule toSchedule(ScheduleListViewModel viewModel) {
        Schedule schedule = null;
        try {
            // The catch sets this back to null, so a partly filled Schedule is never returned
            // after a failure.
            schedule = new Schedule();
            schedule.scheduleId = viewModel.scheduleId;
            schedule.founderId = viewModel.founderId;
            schedule.founderName = viewModel.founderName;
            schedule.status = viewModel.status;
            schedule.type = viewModel.type;
            schedule.subject = viewModel.subject;
            schedule.startTime = viewModel.startTime;
            schedule.endTime = viewModel.endTime;
            schedule.createTime = viewModel.createTime;
            schedule.updateTime = viewModel.updateTime;
            schedule.members = viewModel.members;
            schedule.mailMembers = viewModel.mailMembers;
            schedule.mobileMembers = viewModel.mobileMembers;
            schedule.remind = viewModel.remind;
            schedule.repeat = viewModel.repeat;
            schedule.attachments = viewModel.attachments;
            schedule.invitationStatuses = viewModel.invitationStatuses;
        } catch (Exception e) {
            Logger.error("构建ScheduleListViewModel出错");
            schedule = null;
            e.printStackTrace();
        }
        return schedule;
    }

    /**
     * Builds the repeat description text. The result is null only when repeat is null. An
     * unmatched period or an empty fixed list gives an empty string.
     */
    public String formatRepeat(Context context, ScheduleRepeat repeat) {
        String content = null;
        if (repeat == null) {
            return content;
        }

        content = "";
        // Switching on a String calls hashCode on it, so a null period throws
        // NullPointerException. A value other than week, month or year matches no case and leaves
        // the empty string.
        switch (repeat.period) {
            case "week"://周
                // Each branch checks fixed separately. A null or empty list leaves content empty
                // instead of producing a sentence with no items.
                if (repeat.fixed != null && repeat.fixed.size() > 0) {
                    StringBuilder builder = new StringBuilder();
                    // Each entry is mapped to a string resource id by ScheduleWeek, so the names
                    // come from the app's string resources through the context.
                    for (String week : repeat.fixed) {
                        // Every entry is followed by a one-character separator, and deleteCharAt
                        // then removes the last one. For example, two entries give "X、Y、", which
                        // becomes "X、Y".
                        builder.append(context.getString(ScheduleWeek.getWeekResId(week))).append("、");
                    }
                    builder.deleteCharAt(builder.length() - 1);
                    // The sentence wraps the joined names; for example, two weekday entries X and
                    // Y give 日程将每个X、Y重复.
                    content = "日程将每个" + builder.toString() + "重复";
                }
                break;
            case "month"://月
                if (repeat.fixed != null && repeat.fixed.size() > 0) {
                    StringBuilder builder = new StringBuilder();
                    for (String day : repeat.fixed) {
                        // Each day gets the 日 suffix before the separator, so only the final
                        // separator is trimmed.
                        builder.append(context.getString(ScheduleDay.getDayResId(day))).append("日").append("、");
                    }
                    builder.deleteCharAt(builder.length() - 1);
                    // For two day entries A and B, the result is 日程将每月的A日、B日重复.
                    content = "日程将每月的" + builder.toString() + "重复";
                }
                break;
            case "year"://年
                if (repeat.fixed != null && repeat.fixed.size() > 0) {
                    StringBuilder builder = new StringBuilder();
                    for (String month : repeat.fixed) {
                        // Months use the same append-then-trim separator pattern as weekdays, with
                        // no suffix.
                        builder.append(context.getString(ScheduleMonth.getMonthResId(month))).append("、");
                    }
                    builder.deleteCharAt(builder.length() - 1);
                    // For a single month entry M, the trim leaves just M, giving 日程将每年的M重复.
                    content = "日程将每年的" + builder.toString() + "重复";
                }
                break;
        }
        return content;
    }


    /**
     * 将List<Schedule>转成List<ScheduleListViewModel>
     */
    public List<ScheduleListViewModel> toListViewModels(List<Schedule> schedules) {
        // A new list is returned even for null or empty input, so callers can iterate the result
        // without a null check.
        List<ScheduleListViewModel> viewModels = new ArrayList<>();
        if (schedules == null || schedules.isEmpty()) {
            return viewModels;
        }

        for (Schedule schedule : schedules) {
            // A schedule that fails to convert adds a null element, so the output keeps the same
            // size and order as the input.
            viewModels.add(toListViewModel(schedule));
        }
        return viewModels;
    }

    /**
     * 更新日程受邀状态
     */
    public Observable<Schedule> updateInvitationStatus(long scheduleId, int status) {
        // Passed straight through; the emitted Schedule is not stored or converted here.
        return ScheduleRepository.getInstance().updateScheduleInvitationStatus(scheduleId, status);
    }

    /**
     * 查询日程
     */
    public Observable<List<ScheduleListViewModel>> queryScheduleList(long startTime, long endTime) {
        // Each emitted list goes through toListViewModels, so the subscriber gets an empty list
        // rather than null when there are no schedules.
        return ScheduleRepository.getInstance().queryScheduleList(startTime, endTime)
                .map(new Func1<List<Schedule>, List<ScheduleListViewModel>>() {
                    @Override
                    public List<ScheduleListViewModel> call(List<Schedule> schedules) {
                        return toListViewModels(schedules);
                    }
                });
    }

    /**
     * 同步日程
     */
    public Observable<Boolean> syncSchedules(long lastSyncTime, long startTime, long endTime, long nextScheduleId) {
        // Forwards the sync window and paging id, and the Boolean result comes from the repository
        // unchanged.
        return ScheduleRepository.getInstance().syncSchedule(lastSyncTime, startTime, endTime, nextScheduleId);
    }

    /**
     * 查询日程
     */
    public Observable<List<Schedule>> getScheduleAll(Context cnt) {
        // Returns the repository's list of all schedules as Schedule objects, without view-model
        // conversion.
        return ScheduleRepository.getInstance().getScheduleAll();
    }

    /**
     * 查询日程
     */
    public Observable<List<Schedule>> getSchedules(String scheduleIds) {
        // The ids go to the repository as one string; this method does not split or check them.
        return ScheduleRepository.getInstance().getSchedules(scheduleIds);
    }

    /**
     * 搜索日程
     */
    public Observable<ScheduleSearchViewModel> searchSchedule(String keyWord, long nextScheduleId) {
        return ScheduleRepository.getInstance().searchSchedule(keyWord, nextScheduleId)
                .map(new Func1<ScheduleSearchData, ScheduleSearchViewModel>() {
                    @Override
                    public ScheduleSearchViewModel call(ScheduleSearchData schedule) {
                        // Copies the search fields directly. The schedules stay as Schedule
                        // objects and are not converted to list view models.
                        ScheduleSearchViewModel viewModel = new ScheduleSearchViewModel();
                        // A null search result throws here, and map delivers that to the
                        // subscriber as an error.
                        viewModel.schedules = schedule.schedules;
                        viewModel.key = schedule.key;
                        viewModel.nextScheduleId = schedule.nextScheduleId;
                        return viewModel;
                    }
                });
    }

    /**
     * 删除日程
     */
    public Observable<Boolean> deleteSchedule(long... scheduleIds) {
        // Varargs lets callers pass one id, several, or an array. With no arguments, an empty
        // array is forwarded.
        return ScheduleRepository.getInstance().deleteSchedule(scheduleIds);
    }

    /**
     * 更新单个日程
     */
    public void syncSchedule(long scheduleId) {
        // Returns nothing, so callers get no signal of when or whether the sync finishes.
        ScheduleRepository.getInstance().syncSchedule(scheduleId);
    }

    //计算日程提醒时间
    private long computeRemindTime(Schedule schedule) {
        // remind must be non-null and remindTime must hold at least one entry, or this throws;
        // scheduleAlarm checks remind before calling.
        long time = schedule.startTime;
        // The first remindTime entry is taken as minutes before the start, and only that entry is
        // used. For example, 15 becomes 15 × 60 × 1000 = 900,000 ms, so the alarm is set 15
        // minutes before startTime.
        long advanceTime = schedule.remind.remindTime.get(0).longValue() * 60L * 1000L;//转换成毫秒
        // An offset larger than the time left gives a trigger time in the past. For example, a
        // start at 10:00 with a 15-minute offset checked at 9:50 gives 9:45. This method does not
        // adjust it.
        return time - advanceTime;
    }

    //日程提醒 日程提醒文案
    private String buildRemindText(Schedule schedule) {
        // Produces 日程即将开始！ followed by the friendly form of the start time, a space and the
        // subject.
        StringBuilder builder = new StringBuilder();
        builder.append("日程即将开始！");
        builder.append(TimeUtil.friendlyTime(schedule.startTime));
        builder.append(" ");
        builder.append(schedule.subject);
        return builder.toString();
    }

    //日程提醒
    public void scheduleAlarm(Context context, Schedule schedule) {
        // No alarm is set when there is no schedule, the reminder is off, or the schedule has
        // already started. remind must be non-null before computeRemindTime reads it.
        if (schedule == null ||
                schedule.remind == null ||
                !schedule.remind.isRemind() ||
                schedule.startTime <= DateUtils.currentTime()) {
            return;
        }
        // By this point remind is known to be on and the start is still in the future, so
        // computeRemindTime's read of remind cannot hit null.
        long time = computeRemindTime(schedule);
        String text = buildRemindText(schedule);

        // Each schedule has its own alarm, numbered by the schedule id.
        AlarmClock alarmClock = new AlarmClock((int) schedule.scheduleId, time, text, schedule.scheduleId);

        // The (int) cast above keeps only the low 32 bits of the id, so ids beyond the int range
        // wrap; for example, 4,294,967,297 becomes 1. The full long id is passed as the last
        // argument.
        AlarmScheduler.scheduleAlarm(context, alarmClock);
    }

    /**
     * 添加日程到本地数据库
     */
    public void addSchedule(Schedule schedule) {
        // Stores the schedule through the repository. No alarm is set here; scheduleAlarm does
        // that separately.
        ScheduleRepository.getInstance().addSchedule(schedule);
    }

    /**
     * 找到符合自己的受邀信息并返回
     */
    public InvitationStatus findMyInvitationStatus(Schedule schedule) {
        InvitationStatus invitationStatus = null;

        // A null schedule and a null or empty invitation list both give null without reading
        // AppSettings.
        if (schedule == null) {
            return invitationStatus;
        }

        List<InvitationStatus> invitationStatuses = schedule.invitationStatuses;
        if (invitationStatuses == null || invitationStatuses.size() <= 0) {
            return invitationStatus;
        }

        // Compares the logged-in user's id with each entry's tenantId. The first match wins, and
        // null is returned when nothing matches.
        long tenantId = AppSettings.getUserInfo().id;
        for (InvitationStatus status : invitationStatuses) {
            if (status.tenantId == tenantId) {
                invitationStatus = status;
                break;
            }
        }
        return invitationStatus;
    }

    /**
     * 查询日程列表最大更新时间
     */
    public Observable<Long> queryMaxUpdateTime() {
        // Emits whatever maximum the repository reports; this class adds no default for an empty
        // store.
        return ScheduleRepository.getInstance().queryMaxUpdateTime();
    }

    /**
     * 重启日程
     */
    public Observable<ScheduleStatusData> openSchedule(long scheduleId) {
        // Open and close both return the repository's status data unchanged, and neither sets or
        // clears an alarm here.
        return ScheduleRepository.getInstance().openSchedule(scheduleId);
    }

    /**
     * 关闭日程
     */
    public Observable<ScheduleStatusData> closeSchedule(long scheduleId) {
        return ScheduleRepository.getInstance().closeSchedule(scheduleId);
    }
}
