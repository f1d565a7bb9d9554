/*
 * Loads every page of the collection box into one cache, then shows the part of it that matches
 * the chosen range. getAllCollectionBox starts a fresh load: it bumps a generation counter, clears
 * the cache and requests the first page. Each page is appended, and the next page is requested
 * while the returned cursor is nonzero. On the last page, or on an error, showLimitedSchedules
 * picks the today, seven-day or all filter, and each filter reads the cache and calls fillAdapter.
 * Pages from an older generation are dropped, so only the latest load reaches the view.
 */
package com.garsavan.app.ui.schedule.collectionbox;

import com.ralverel.tools.util.DateUtils;
import com.ralverel.tools.util.Logger;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;
import com.garsavan.app.data.model.viewmodel.CollectionBoxListViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class CollectionBoxPresenter extends CollectionBoxContract.Presenter {
    /**
     * Every item fetched by the current load. The today and seven-day lists are rebuilt from it on
     * each call.
     */
    private List<CollectionBoxListViewModel.CollectionBoxViewModel> mAllSchedules = new ArrayList<>();
    private List<CollectionBoxListViewModel.CollectionBoxViewModel> mTodaySchedules = new ArrayList<>();
    private List<CollectionBoxListViewModel.CollectionBoxViewModel> mSevenDaysSchedules = new ArrayList<>();

    /**
     * Cursor returned by the latest page; zero marks the last page.
     */
    private long mNextScheduleId;

    /**
     * Incremented on every full load, so pages from an earlier paging chain are ignored.
     */
    private int mLoadGeneration;

    /*
    *获取全部的收集箱
     */
    @Override
    void getAllCollectionBox(int limitedCondition) {
        // The cache is cleared only after the generation bump, so callbacks still pending from an
        // earlier chain cannot append into the new one.
        mView.showLoading();
        mLoadGeneration++;
        mAllSchedules.clear();
        // The first page is requested with all filters and the cursor set to zero.
        getCollectionBoxList(0, 0, 0, 0, 0, limitedCondition);
    }

    //不进行网络请求，直接用
    @Override
    void getAllSchedules() {
        if (mAllSchedules != null) {
            // Passes the cache list itself, so the view sorts and groups these same items.
            mView.fillAdapter(mAllSchedules);
            Logger.d("获取全部的-->mAllSchedules.size()" + mAllSchedules.size());

        } else {
            mView.fillAdapter(null);
            Logger.d("获取全部的-->mAllSchedules==null");
        }
    }

    @Override
    void getRecent7DaysSchedules() {
        // Cleared each time, so repeated calls do not pile up items.
        mSevenDaysSchedules.clear();

        //获取一天开始的时间戳，时分秒为0
        Calendar startCalendar = Calendar.getInstance();
        Date now = new Date(DateUtils.getCurrentTimeMillis());
        startCalendar.setTime(now);

        // Adding 6 to the day of the month relies on Calendar's lenient mode to roll into the next
        // month. For example, the 28th of a 30-day month becomes day 34, which is the 4th of the
        // next month.
        startCalendar.set(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH),
                startCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);

        //获取第七天结束的时间戳，时分秒为23:59:59
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(now);

        endCalendar.set(endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH),
                endCalendar.get(Calendar.DAY_OF_MONTH) + 6, 23, 59, 59);
        endCalendar.set(Calendar.MILLISECOND, 00);

        long startTimeMillis = startCalendar.getTimeInMillis();
        long endTimeMillis = endCalendar.getTimeInMillis();

        if (mAllSchedules != null) {
            for (CollectionBoxListViewModel.CollectionBoxViewModel viewModel : mAllSchedules) {
                // Both ends are inclusive. The window runs from 00:00:00.000 today to 23:59:59.000
                // six days later, and only startTime is tested.
                if (viewModel.startTime >= startTimeMillis && viewModel.startTime <= endTimeMillis) {
                    mSevenDaysSchedules.add(viewModel);
                }
            }
        }

        Logger.d("获取7天的-->mSevenDaysSchedules.size()" + mSevenDaysSchedules.size());
        mView.fillAdapter(mSevenDaysSchedules);
    }

    //获取今天的收集箱
    @Override
    void getTodaySchedules() {
        mTodaySchedules.clear();

        //获取一天开始的时间戳，时分秒为0
        Calendar startCalendar = Calendar.getInstance();
        Date now = new Date(DateUtils.getCurrentTimeMillis());
        startCalendar.setTime(now);

        // Keeps today's date but sets the time to midnight, with milliseconds cleared on the next
        // line.
        startCalendar.set(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH),
                startCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);

        //获取一天结束的时间戳，时分秒为23:59:59
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(now);

        endCalendar.set(endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH),
                endCalendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        endCalendar.set(Calendar.MILLISECOND, 00);

        long startTimeMillis = startCalendar.getTimeInMillis();
        long endTimeMillis = endCalendar.getTimeInMillis();

        if (mAllSchedules != null) {
            for (CollectionBoxListViewModel.CollectionBoxViewModel viewModel : mAllSchedules) {
                // Same inclusive startTime test as the seven-day filter, with both ends on today's
                // date.
                if (viewModel.startTime >= startTimeMillis && viewModel.startTime <= endTimeMillis) {
                    mTodaySchedules.add(viewModel);
                }
            }
        }

        Logger.d("获取今天的-->mTodaySchedules.size()" + mTodaySchedules.size());
        mView.fillAdapter(mTodaySchedules);
    }

    @Override
    void getCollectionBoxList(final long updateTime, final long startTime, final long endTime, final int status, long nextScheduleId, final int limitedCondition) {
        // The generation is captured when the request is made, so a response can tell whether a
        // newer full load has started since.
        final int generation = mLoadGeneration;
        Subscription subscription = mModel.getCollectionBoxList(updateTime, startTime, endTime, status, nextScheduleId)
                .compose(RxSchedulers.<CollectionBoxListViewModel>applySchedulers())
                .subscribe(new BaseSubscriber<CollectionBoxListViewModel>() {

                    @Override
                    protected void _onError(String message) {
                        // Errors are logged, the pages cached so far are shown and the user is told.
                        Logger.e("获取收集箱列表失败：" + message);
                        // Errors from a superseded chain are only logged.
                        if (generation != mLoadGeneration) {
                            return;
                        }
                        // Shows whatever pages arrived before the failure, filtered by the
                        // requested range; fillAdapter also takes down the loading indicators.
                        showLimitedSchedules(limitedCondition);
                        mView.showMsg("数据加载失败，请稍后再试");
                    }

                    @Override
                    protected void _onNext(CollectionBoxListViewModel collectionBoxListViewModel) {
                        if (generation != mLoadGeneration) {
                            return;
                        }
                        // A page with a null body or a null item list ends the chain and shows an
                        // empty screen, dropping the pages already cached.
                        if (collectionBoxListViewModel != null && collectionBoxListViewModel.collectionBoxViewModels != null) {
                            mNextScheduleId = collectionBoxListViewModel.nextScheduleId;
                            //把得到的加入全部收集箱的集合
                            mAllSchedules.addAll(collectionBoxListViewModel.collectionBoxViewModels);

                            if (mNextScheduleId != 0) {
                                // Each page starts the next request from its own callback, so
                                // pages are fetched one at a time in order. The same generation is
                                // carried along because no new load bumped it in between.
                                getCollectionBoxList(updateTime, startTime, endTime, status, mNextScheduleId, limitedCondition);
                            } else {
                                showLimitedSchedules(limitedCondition);
                            }
                        } else {
                            mView.fillAdapter(null);
                        }
                    }
                });
        // Each page's subscription is registered with mRxManager, together with the earlier ones.
        mRxManager.add(subscription);
    }

    private void showLimitedSchedules(int limitedCondition) {
        // A limitedCondition outside 1 to 3 shows nothing and leaves the loading indicators as
        // they are.
        switch (limitedCondition) {
            case CollectionBoxActivity.SHOW_TODAY:
                getTodaySchedules();
                break;

            case CollectionBoxActivity.SHOW_SEVEN_DAYS:
                getRecent7DaysSchedules();
                break;

            case CollectionBoxActivity.SHOW_ALL:
                getAllSchedules();
                break;

            default:
                break;
        }
    }

    @Override
    public void onStart() {
        // Reloads only when the event carries true. A false payload, such as the one the activity
        // posts after toggling a status, is ignored. A payload that is not a Boolean fails the
        // cast.
        mRxManager.on("event_refresh_schedule_list", new Action1<Object>() {
            @Override
            public void call(Object o) {
                if ((Boolean) o) {
                    mView.loadData();
                }
            }
        });

        mRxManager.on("event_refresh_collection_box_list", new Action1<Object>() {
            @Override
            public void call(Object o) {
                if ((Boolean) o) {
                    mView.loadData();
                }
            }
        });
    }
}
