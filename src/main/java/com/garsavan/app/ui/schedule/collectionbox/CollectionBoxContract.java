/*
 * Defines the collection box's view, model and presenter roles. The view draws results and loading
 * state, the model supplies one page of the list as an Observable, and the presenter pages through
 * results and filters them by the chosen range.
 */
package com.garsavan.app.ui.schedule.collectionbox;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.viewmodel.CollectionBoxListViewModel;

import java.util.List;

import rx.Observable;

public interface CollectionBoxContract {
    /**
     * Implemented by the activity; the presenter calls these to report loading state, results and
     * messages.
     */
    interface View extends BaseView {
        /**
         * 加载到数据并且刷新视图
         */
        void fillAdapter(List<CollectionBoxListViewModel.CollectionBoxViewModel> list);

        /**
         * 加载开始
         */
        void showLoading();

        /**
         * 更新UI
         */
        void hideLoading();

        /**
         * 下拉刷新数据
         */
        void loadData();

        /**
         * 加载数据失败
         */
        void loadDataFail();

        void showMsg(String msg);
    }

    /**
     * Fetches one page. nextScheduleId is the paging cursor from the previous page, and the
     * presenter passes 0 for the first page.
     */
    interface Model extends BaseModel {
        /**
         * 获取收集箱日程列表
         * startTime            开始时间
         * endTime				结束时间
         * nextScheduleId       分页标识,下次分页通过这个id获取日程
         */
        Observable<CollectionBoxListViewModel> getCollectionBoxList(
                long updateTime,
                long startTime,
                long endTime,
                int status,
                long nextScheduleId
        );
    }

    /**
     * Subclasses override onStart to set up their event listeners; the default does nothing.
     */
    abstract class Presenter extends BasePresenter<View, Model> {
        @Override
        public void onStart() {
        }

        /**
         * limitedCondition is carried through the whole paging chain so that the final result can
         * be filtered to match.
         */
        abstract void getCollectionBoxList(long updateTime, long startTime,
                                           long endTime, int status,
                                           long nextScheduleId, int limitedCondition);

        /**
         * These three filter the already-loaded items without fetching anything.
         */
        abstract void getAllSchedules();

        abstract void getAllCollectionBox(int limitedCondition);

        abstract void getTodaySchedules();

        abstract void getRecent7DaysSchedules();
    }
}
