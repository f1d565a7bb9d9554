/*
 * Turns schedule data from ScheduleRepository into CollectionBoxListViewModel objects for the
 * collection box. Each of the three queries maps the repository Observable through
 * toCollectionBoxListViewModel, which builds one item per schedule and carries the paging cursor
 * nextScheduleId. The lookup by ids wraps the returned list in a fresh ScheduleListData so the
 * same conversion can be reused. Missing data maps to a null model rather than an error.
 */
package com.garsavan.app.manager;

import com.garsavan.app.data.model.remotemodel.Schedule;
import com.garsavan.app.data.model.remotemodel.ScheduleListData;
import com.garsavan.app.data.model.viewmodel.CollectionBoxListViewModel;
import com.garsavan.app.data.repository.ScheduleRepository;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * 收集箱管理器
 */
public class CollectionBoxManager {

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile CollectionBoxManager instance = null;

    public static CollectionBoxManager getInstance() {
        if (null == instance) {
            synchronized (CollectionBoxManager.class) {
                // The second check inside the lock stops two threads that both saw null from
                // creating two managers.
                if (null == instance) {
                    instance = new CollectionBoxManager();
                }
            }
        }

        return instance;
    }

    //数据转化
    private CollectionBoxListViewModel toCollectionBoxListViewModel(ScheduleListData remoteListData) {
        CollectionBoxListViewModel viewModel = null;
        if (remoteListData == null || remoteListData.schedules == null) {
            return viewModel;
        }

        viewModel = new CollectionBoxListViewModel();
        viewModel.collectionBoxViewModels = new ArrayList<>();

        for (Schedule schedule : remoteListData.schedules) {
            // The reminder flag is true only when remind is present and isRemind returns true; a
            // missing remind reads as off.
            viewModel.collectionBoxViewModels.add(viewModel.new CollectionBoxViewModel(schedule.scheduleId,
                    schedule.subject, schedule.status, schedule.startTime, schedule.createTime, schedule.remind != null && schedule.remind.isRemind()));
        }
        // The cursor is copied so the caller can pass it back as nextScheduleId to fetch the
        // following page.
        viewModel.nextScheduleId = remoteListData.nextScheduleId;
        return viewModel;
    }

    /**
     * 查询收集箱日程
     */
    public Observable<CollectionBoxListViewModel> queryCollectionBox(long updateTime, long startTime, long endTime, int status, long nextScheduleId) {
        return ScheduleRepository.getInstance().queryCollectionBox(updateTime, startTime, endTime, status, nextScheduleId)
                .map(new Func1<ScheduleListData, CollectionBoxListViewModel>() {
                    @Override
                    public CollectionBoxListViewModel call(ScheduleListData listData) {
                        return toCollectionBoxListViewModel(listData);
                    }
                });
    }

    /**
     * 根据日程id查找数据
     */
    public Observable<CollectionBoxListViewModel> queryCollectionBoxBySchedules(String scheduleIds) {
        return ScheduleRepository.getInstance().getSchedules(scheduleIds)
                .map(new Func1<List<Schedule>, CollectionBoxListViewModel>() {
                    @Override
                    public CollectionBoxListViewModel call(List<Schedule> schedules) {
                        CollectionBoxListViewModel viewModel = null;
                        // An empty list returns null here, whereas the shared converter would give
                        // an empty model for it.
                        if (schedules == null || schedules.size() == 0) {
                            return viewModel;
                        }
                        ScheduleListData listData = new ScheduleListData();
                        // nextScheduleId is left unset, so the model gets whatever default
                        // ScheduleListData holds.
                        listData.schedules = schedules;
                        viewModel = toCollectionBoxListViewModel(listData);
                        return viewModel;
                    }
                });
    }

    /**
     * 搜索收集箱
     */
    public Observable<CollectionBoxListViewModel> searchCollectionBox(String keyWord, long nextScheduleId) {
        // Keyword and cursor go to the repository unchanged; each result page is converted as it
        // arrives.
        return ScheduleRepository.getInstance().searchCollectionBox(keyWord, nextScheduleId)
                .map(new Func1<ScheduleListData, CollectionBoxListViewModel>() {
                    @Override
                    public CollectionBoxListViewModel call(ScheduleListData listData) {
                        return toCollectionBoxListViewModel(listData);
                    }
                });
    }

}
