/*
 * Shows a month calendar above a list of the schedules on the selected day, and marks the days
 * that have schedules with red decorators. Picking a day, swiping the month and long-pressing an
 * item for its context menu all go to the presenter. Each presenter callback then refreshes the
 * list, redraws the markers, or calls loadData to re-query both. A server sync starts from the
 * maximum stored update time and, on success, also ends in loadData. mShownDate, mCurrentMonth and
 * mItemPosition are the state these callbacks share.
 */
package com.garsavan.app.ui.schedule.list;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.ralverel.materialcalendarview.CalendarDay;
import com.ralverel.materialcalendarview.MaterialCalendarView;
import com.ralverel.materialcalendarview.OnDateSelectedListener;
import com.ralverel.materialcalendarview.OnMonthChangedListener;
import com.ralverel.tools.util.DateUtils;
import com.ralverel.tools.util.Logger;
import com.ralverel.tools.util.ToastUtil;
import com.ralverel.tools.widget.empty.EmptyViewHelper;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseFragment;
import com.garsavan.app.data.model.viewmodel.ScheduleListViewModel;
import com.garsavan.app.event.RxSchedulers;
import com.garsavan.app.manager.ScheduleManager;
import com.garsavan.app.session.AlarmScheduler;
import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.schedule.detail.ScheduleDetailActivity;
import com.garsavan.app.ui.schedule.list.adapter.ScheduleListAdapter;
import com.garsavan.app.ui.schedule.list.calendardecorator.EventDecorator;
import com.garsavan.app.widget.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.functions.Action1;

/**
 * 日程列表界面
 */
public class ScheduleListFragment extends BaseFragment<ScheduleListPresenter, ScheduleListModel> implements OnDateSelectedListener, OnMonthChangedListener, ScheduleListContract.View {

    private static final String DATE_FORMAT = "yyyy年MM月";

    private RecyclerView mScheduleRv;
    private MaterialCalendarView mCalendarView;
    private LinearLayoutManager mLayoutManager;
    private ScheduleListAdapter mAdapter;
    private MainActivity mActivity;

    private CustomLoadingDialog mLoadingDialog = null;
    /**
     * Handed to the adapter at construction; the fragment never changes it afterwards, and later
     * data go through mAdapter.refresh.
     */
    private List<ScheduleListViewModel> mScheduleList = new ArrayList<>();
    /**
     * Today at fragment creation; it seeds the selected date, the initial month title,
     * mCurrentMonth and mShownDate, and is otherwise read only for logging.
     */
    private Date mCurrentDate = Calendar.getInstance().getTime();
    /**
     * Once the user swipes, this holds the month of the last shown calendar page rather than
     * today's month; onMonthChanged overwrites it. Counted with the year, so January follows December.
     */
    private int mCurrentMonth = DateUtils.getYear(mCurrentDate) * 12 + DateUtils.getMonth(mCurrentDate);
    private String mTitleName = DateUtils.formatDate(mCurrentDate, DATE_FORMAT);
    //日历当前显示的月份
    private Date mShownDate = mCurrentDate;
    /**
     * Adapter position of the last long-pressed item, read by both the context menu builder and
     * the menu handler; -1 until the first long press.
     */
    private int mItemPosition = -1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be MainActivity; any other host throws ClassCastException here, and
        // setTitleName depends on this reference.
        mActivity = (MainActivity) context;
    }

    private void initLoadingDialog() {
        mLoadingDialog = new CustomLoadingDialog(getActivity());
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setLoadingText("正在加载");
    }

    //初始化日历控件
    private void initCalendarView(View view) {
        mCalendarView = (MaterialCalendarView) view.findViewById(R.id.calendarView);
        mCalendarView.setTopbarVisible(false);
        // Selects today up front, so getSelectedDate() has a value when loadData and the first
        // sync read it.
        mCalendarView.setSelectedDate(mCurrentDate);
        mCalendarView.setAllowClickDaysOutsideCurrentMonth(false);

        // Bounds the dates the calendar lets the user reach.
        mCalendarView.state().edit()
                .setMinimumDate(CalendarDay.from(2016, 1, 1))
                .setMaximumDate(CalendarDay.from(2116, 12, 31))
                .commit();
    }

    public static ScheduleListFragment newInstance() {
        return new ScheduleListFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_schedule_list;
    }

    @Override
    protected void initView(View view) {
        initLoadingDialog();

        initCalendarView(view);

        mScheduleRv = (RecyclerView) view.findViewById(R.id.schedule_rv);

        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mScheduleRv.setLayoutManager(mLayoutManager);

        mAdapter = new ScheduleListAdapter(getActivity(), mScheduleList);
        mScheduleRv.setAdapter(mAdapter);

        //初始化空视图
        EmptyViewHelper.ConfigBuilder.with(mContext)
                .setEmptyText("呃...您还没有日程安排哦")
                .setEmptyImage(R.drawable.ic_nodata_calendar)
                .bindView(mScheduleRv);
    }

    @Override
    protected void onFirstUserVisible() {
        super.onFirstUserVisible();
        // Reads local data at once so the screen fills before the network sync finishes; the sync
        // then triggers a second loadData through onSuccessSyncScheduleMonth.
        loadData();

        //取最大updateTime后同步当月日程
        ScheduleManager.getInstance().queryMaxUpdateTime()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long maxUpdateTime) {
                        // Syncs the month of whatever date is selected when the update time
                        // arrives.
                        mPresenter.syncScheduleMonth(maxUpdateTime, mCalendarView.getSelectedDate().getDate());
                    }
                });
    }

    @Override
    protected void initListener() {
        mCalendarView.setOnDateChangedListener(this);
        mCalendarView.setOnMonthChangedListener(this);

        //列表点击事件
        mAdapter.setOnItemClickListener(new ScheduleListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ScheduleListViewModel item = mAdapter.getItem(position);
                //跳至日程详情界面
                ScheduleDetailActivity.startScheduleDetailActivity(mContext, item.scheduleId, ScheduleDetailActivity.TYPE_NORMAL);
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                // Records the position for the context menu and returns false, leaving the long
                // press unconsumed.
                mItemPosition = position;
                return false;
            }
        });

        //列表上下文菜单
        mScheduleRv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Builds from mItemPosition, so the menu reflects the item long-pressed just
                // before.
                ScheduleListViewModel item = mAdapter.getItem(mItemPosition);
                // Statuses 1001 and 1000 get the same toggle item id with opposite labels; any
                // other status, or a null item, gets only delete.
                if (item != null && item.status == 1001) {
                    menu.add(R.id.menu_group_schedule, R.id.menu_item_schedule_complete, 0, "标记未完成");
                } else if (item != null && item.status == 1000) {
                    menu.add(R.id.menu_group_schedule, R.id.menu_item_schedule_complete, 0, "标记已完成");
                }
                menu.add(R.id.menu_group_schedule, R.id.menu_item_schedule_delete, 0, "删除");
            }
        });
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        // Only the day list reloads; the markers stay because days outside the shown month cannot
        // be clicked, and the selected flag is ignored.
        mPresenter.loadScheduleDay(date.getDate());
    }

    //滑动月视图时，月份大于当前月则同步当月日程，否则加载
    @Override
    public void onMonthChanged(MaterialCalendarView widget, final CalendarDay date) {
        Logger.log("当前月：" + DateUtils.formatDate(mCurrentDate, DATE_FORMAT) + "，滑动月：" + DateUtils.formatDate(date.getDate(), DATE_FORMAT));

        // Set before any sync or load starts, so the loadData that follows a sync success queries
        // this page's month.
        mShownDate = date.getDate();
        mTitleName = DateUtils.formatDate(date.getDate(), DATE_FORMAT);
        setTitleName(mTitleName);

        // Example: moving from a March page to an April page gives an index one above March's, so
        // a sync starts; swiping back to March gives a smaller index and only reloads local
        // markers.
        int month = DateUtils.getYear(date.getDate()) * 12 + DateUtils.getMonth(date.getDate());
        // Only a month later than the previous page starts a sync, whose success reloads through
        // loadData, which marks the month shown. Earlier or equal months just read local data for the
        // swiped month.
        if (month > mCurrentMonth) {
            //大于 当前月 才去同步
            ScheduleManager.getInstance().queryMaxUpdateTime()
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long maxUpdateTime) {
                            mPresenter.syncScheduleMonth(maxUpdateTime, date.getDate());
                        }
                    });
        } else {
            //加载视图
            mPresenter.loadScheduleMonth(date.getDate());
        }

        mCurrentMonth = month;
    }

    //刷新日程列表
    @Override
    public void onRefreshScheduleList() {
        // Called from the presenter's refresh-event listener; local data reload first, then the
        // shown month syncs and reloads again on success.
        loadData();

        // What was arranged or cancelled elsewhere is on the server only: the shown month is synced
        ScheduleManager.getInstance().queryMaxUpdateTime()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long maxUpdateTime) {
                        // Uses the page on screen rather than the selected date, which can lie in
                        // another month.
                        mPresenter.syncScheduleMonth(maxUpdateTime, mShownDate);
                    }
                });
    }

    //加载某月日程
    @Override
    public void onSuccessLoadScheduleMonth(List<ScheduleListViewModel> scheduleList) {
        // The list is null when the query returned nothing; updateCalendarEvent then clears the
        // markers.
        updateCalendarEvent(scheduleList);
    }

    //加载某天日程列表
    @Override
    public void onSuccessLoadScheduleDay(List<ScheduleListViewModel> scheduleList) {
        // Passes the filtered day schedules to the adapter; the list is null when the query
        // returned none.
        mAdapter.refresh(scheduleList);
    }

    @Override
    public void onSuccessUpdateScheduleStatus() {
        // Reloads both queries so the list and the markers reflect the new status.
        loadData();
    }

    @Override
    public void onSuccessDeleteSchedule(long scheduleId) {
        // Reloads first; then the alarm for the deleted schedule is cancelled by its id narrowed
        // to int.
        loadData();
        //drop alarm
        AlarmScheduler.cancelAlarm(getContext(), (int) scheduleId);
    }

    @Override
    public void onSuccessSyncScheduleMonth() {
        loadData();
    }

    @Override
    public void onFail(String msg) {
        ToastUtil.showLongToast(getContext(), msg);
    }

    /**
     * The month query feeds the markers of the month shown; the day query feeds the list from the
     * selected date.
     */
    private void loadData() {
        //加载日历标记
        mPresenter.loadScheduleMonth(mShownDate);

        //加载当天日程记录
        mPresenter.loadScheduleDay(mCalendarView.getSelectedDate().getDate());
    }

    private void updateCalendarEvent(List<ScheduleListViewModel> scheduleList) {
        // A null or empty list clears all markers, so a month without schedules keeps none from
        // the previous month.
        if (scheduleList == null || scheduleList.size() <= 0) {
            mCalendarView.removeDecorators();
        } else {
            List<CalendarDay> dayList = new ArrayList<>();

            // Marks only the calendar day holding each schedule's start time; several schedules on
            // one day give duplicate entries for that day.
            for (ScheduleListViewModel item : scheduleList) {
                long startTime = item.startTime;

                dayList.add(CalendarDay.from(new Date(startTime)));
            }
            // The marks of the last load give way to this one's.
            mCalendarView.removeDecorators();
            mCalendarView.addDecorator(new EventDecorator(Color.RED, dayList));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only this fragment's menu group is handled; every item still falls through to the
        // superclass, whose result is returned.
        if (item.getGroupId() == R.id.menu_group_schedule) {
            ScheduleListViewModel scheduleItem = mAdapter.getItem(mItemPosition);
            switch (item.getItemId()) {
                case R.id.menu_item_schedule_complete:
                    // Toggles the status: 1001 is sent as 1000 and 1000 as 1001, and the presenter
                    // maps 1001 to closeSchedule and 1000 to openSchedule.
                    if (scheduleItem != null && scheduleItem.status == 1001) {
                        mPresenter.updateScheduleStatus(scheduleItem.scheduleId, 1000);
                    } else if (scheduleItem != null && scheduleItem.status == 1000) {
                        mPresenter.updateScheduleStatus(scheduleItem.scheduleId, 1001);
                    }
                    break;
                case R.id.menu_item_schedule_delete:
                    if (scheduleItem != null) {
                        mPresenter.deleteSchedule(scheduleItem.scheduleId);
                    }
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }

    public void setTitleName(String titleName) {
        // Relies on mActivity from onAttach, so calling this before attach throws
        // NullPointerException.
        mActivity.setTitleName(titleName);
    }

    public String getTitleName() {
        return mTitleName;
    }
}
