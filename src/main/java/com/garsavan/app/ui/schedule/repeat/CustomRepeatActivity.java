/*
 * Lets the user build a custom repeat rule for a schedule: a wheel picker chooses weekly, monthly
 * or yearly, and the matching list or grid lets the user toggle weekdays, days of the month or
 * months. Each frequency has its own adapter built from the full list of ids, with the entry
 * matching the schedule's start date preselected. Every frequency change or item toggle goes
 * through updateView, which rebuilds mSelectedScheduleRepeatData from the visible adapter's
 * selection, refreshes the summary text and shows only that adapter's view. The confirm button
 * hands that last built value back to the caller as the activity result, while back finishes
 * without setting one.
 */
package com.garsavan.app.ui.schedule.repeat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;
import com.bigkoo.pickerview.lib.WheelView;
import com.ralverel.tools.util.DateUtils;
import com.garsavan.app.R;
import com.garsavan.app.manager.ScheduleManager;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.data.model.ScheduleDay;
import com.garsavan.app.data.model.ScheduleMonth;
import com.garsavan.app.data.model.ScheduleWeek;
import com.garsavan.app.data.model.remotemodel.ScheduleRepeat;
import com.garsavan.app.ui.schedule.adapter.ScheduleRepeatMonthAdapter;
import com.garsavan.app.ui.schedule.adapter.ScheduleRepeatWeekAdapter;
import com.garsavan.app.ui.schedule.adapter.ScheduleRepeatYearAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomRepeatActivity extends BaseActivity {
    /**
     * Picker indices; they must stay in the same order as the entries added to mFrequencyItemList
     * in initData, because updateView receives the picker index directly.
     */
    private static final int EVERY_WEEK = 0;
    private static final int EVERY_MONTH = 1;
    private static final int EVERY_YEAR = 2;

    private ImageButton mTitleBackBtn;
    private TextView mTitleRightBtn;
    private TextView mTitleName;

    private RelativeLayout mFrequencyLayout;
    private TextView mFrequencyTv;
    private WheelView mFrequencyPickerView;
    private TextView mSelectedFrequencyTv;//显示已选中的重复时间

    private ListView mWeekLv;
    private GridView mMonthGv;
    private GridView mYearGv;

    private ArrayList<String> mFrequencyItemList;//每周,每月,每年
    private ScheduleRepeatWeekAdapter mWeekAdapter;
    private ScheduleRepeatMonthAdapter mMonthAdapter;
    private ScheduleRepeatYearAdapter mYearAdapter;

    private Date mScheduleStartTime;//日程开始日期
    /**
     * Position of the frequency in the picker; starting at 0 means the weekly view is the one
     * shown first.
     */
    private int mCurrentIndex = 0;

    /**
     * Rebuilt on every updateView call, so it holds the selection of the last frequency the user
     * touched; handleResult returns it as is.
     */
    private ScheduleRepeat mSelectedScheduleRepeatData;

    /**
     * Puts the start date in a bundle under the "data" extra, which is exactly where getArguments
     * looks, and starts for result so the caller gets the chosen rule in onActivityResult with the
     * same requestCode.
     */
    public static void start(Activity activity, Date scheduleStartTime, int requestCode) {
        Intent intent = new Intent(activity, CustomRepeatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("schedule_start_time", scheduleStartTime);
        intent.putExtra("data", bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_schedule_repeat_custom;
    }

    @Override
    protected void initView() {
        // The start date is read first because setDefaultSelectedItem, called from initData, needs
        // it to choose the preselected items.
        getArguments();
        initTitleView();

        mFrequencyLayout = (RelativeLayout) findViewById(R.id.frequency_layout);
        mFrequencyTv = (TextView) findViewById(R.id.frequency_tv);
        mFrequencyPickerView = (WheelView) findViewById(R.id.frequency_picker_view);
        mSelectedFrequencyTv = (TextView) findViewById(R.id.selected_frequency_tv);

        mWeekLv = (ListView) findViewById(R.id.week_lv);
        mMonthGv = (GridView) findViewById(R.id.month_gv);
        mYearGv = (GridView) findViewById(R.id.year_gv);
    }

    @Override
    protected void initData() {
        super.initData();
        //选择每周，每月，每年
        mFrequencyItemList = new ArrayList<>();
        mFrequencyItemList.add(this.getString(R.string.every_week));
        mFrequencyItemList.add(this.getString(R.string.every_month));
        mFrequencyItemList.add(this.getString(R.string.every_year));

        mFrequencyPickerView.setTextSize(18);
        mFrequencyPickerView.setCyclic(false);
        mFrequencyPickerView.setAdapter(new ArrayWheelAdapter<>(mFrequencyItemList));
        // Keeps the wheel in step with mCurrentIndex, the same value passed to updateView at the
        // end of this method.
        mFrequencyPickerView.setCurrentItem(mCurrentIndex);

        //重复时间适配器
        ScheduleRepeat weekRepeatData = buildWeekData();
        // The adapter field must be assigned before setDefaultSelectedItem, which adds the default
        // selection through mWeekAdapter rather than through its argument; the same holds for the
        // month and year adapters below.
        mWeekAdapter = new ScheduleRepeatWeekAdapter(this, weekRepeatData);
        mWeekLv.setAdapter(mWeekAdapter);
        setDefaultSelectedItem(weekRepeatData);

        ScheduleRepeat monthRepeatData = buildDayData();//注意,这里日期是month
        mMonthAdapter = new ScheduleRepeatMonthAdapter(this, monthRepeatData);
        mMonthGv.setAdapter(mMonthAdapter);
        setDefaultSelectedItem(monthRepeatData);

        ScheduleRepeat yearRepeatData = buildMonthData();//注意,这里月份是year
        mYearAdapter = new ScheduleRepeatYearAdapter(this, yearRepeatData);
        mYearGv.setAdapter(mYearAdapter);
        setDefaultSelectedItem(yearRepeatData);

        // Builds the first result and summary text, so confirming without touching anything still
        // returns the weekly rule with the start date's weekday selected.
        updateView(mCurrentIndex);
    }

    /**
     * 设置自定义重复按钮，对于的item默认选中
     */
    private void setDefaultSelectedItem(ScheduleRepeat scheduleRepeat) {
        // The period string decides which adapter receives the default; any other period selects
        // nothing.
        switch (scheduleRepeat.period) {
            case "week":
                //默认选中-日程创建时所在的日期
                List<String> weekFixedList = scheduleRepeat.fixed;
                // The weekly id list is matched by position with Sunday at index 0, so after the
                // mapping below a value of 7 selects index 0 and any other value selects the entry
                // at that same index.
                int currDayOfWeek = DateUtils.getDayOfWeek(mScheduleStartTime);
                if (currDayOfWeek == 7) {//这个库判断周日为7,但是我的判断周日为0
                    currDayOfWeek = 0;
                }
                // At most one index can equal the computed value, so one item is preselected, or
                // none when the value falls outside the list.
                for (int i = 0; i < weekFixedList.size(); i++) {
                    String week = weekFixedList.get(i);
                    if (currDayOfWeek == i) {
                        mWeekAdapter.addSelectedItem(i, week);
                    }
                }
                break;
            case "month":
                List<String> monthFixedList = scheduleRepeat.fixed;
                int currDayOfMonth = DateUtils.getDayOfMonth(mScheduleStartTime);
                // Day of month counts from 1 while the list counts from 0, e.g. a start date on
                // the 15th selects index 14.
                currDayOfMonth = currDayOfMonth - 1;

                for (int i = 0; i < monthFixedList.size(); i++) {
                    String month = monthFixedList.get(i);
                    if (currDayOfMonth == i) {
                        mMonthAdapter.addSelectedItem(i, month);
                    }
                }
                break;
            case "year":
                List<String> yearFixedList = scheduleRepeat.fixed;
                int currMonthOfYear = DateUtils.getMonthOfYear(mScheduleStartTime);
                // Subtracting 1 maps the month value onto the 0-based list, e.g. a value of 3
                // selects index 2.
                currMonthOfYear = currMonthOfYear - 1;

                for (int i = 0; i < yearFixedList.size(); i++) {
                    String year = yearFixedList.get(i);
                    if (currMonthOfYear == i) {
                        mYearAdapter.addSelectedItem(i, year);
                    }
                }
                break;
        }
    }

    /**
     * 日程开始日期
     */
    private void getArguments() {
        // Precondition: the intent must carry the "data" bundle written by start; without it
        // bundle is null and the next line fails.
        Bundle bundle = getIntent().getBundleExtra("data");
        mScheduleStartTime = (Date) bundle.getSerializable("schedule_start_time");
    }

    /**
     * 构建每周重复数据
     */
    private ScheduleRepeat buildWeekData() {
        List<String> weekList = ScheduleWeek.getWeekIdList();
        return new ScheduleRepeat("week", 1, weekList);
    }

    /**
     * 构建每月重复数据
     */
    private ScheduleRepeat buildDayData() {
        List<String> dayList = ScheduleDay.getDayIdList();
        return new ScheduleRepeat("month", 1, dayList);
    }

    /**
     * 构建每年重复数据
     */
    private ScheduleRepeat buildMonthData() {
        List<String> monthList = ScheduleMonth.getMonthIdList();
        return new ScheduleRepeat("year", 1, monthList);
    }

    private void initTitleView() {
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);

        mTitleName = (TextView) findViewById(R.id.title_name_tv);
        mTitleName.setText(getString(R.string.custom_repeat));

        mTitleRightBtn = (TextView) findViewById(R.id.title_more_btn);
        // Enabled unconditionally, so confirming is possible even when the current frequency has
        // no item selected.
        mTitleRightBtn.setEnabled(true);
    }

    @Override
    protected void initListener() {
        super.initListener();
        mTitleBackBtn.setOnClickListener(this);
        mTitleRightBtn.setOnClickListener(this);

        //每周-每月-每年
        mFrequencyPickerView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // The stored position and the updateView argument both rely on the picker order
                // matching the EVERY_ constants.
                mCurrentIndex = index;
                String frequency = mFrequencyItemList.get(index);
                mFrequencyTv.setText(frequency);
                updateView(index);
            }
        });

        mWeekLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter flips the tapped item; passing EVERY_WEEK keeps the weekly view
                // visible and re-derives the result from the new selection.
                mWeekAdapter.toggleCheckedItem(position, view);
                updateView(EVERY_WEEK);
            }
        });

        mMonthGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mMonthAdapter.toggleCheckedItem(position, view);
                updateView(EVERY_MONTH);
            }
        });

        mYearGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mYearAdapter.toggleCheckedItem(position, view);
                updateView(EVERY_YEAR);
            }
        });
    }

    /**
     * 隐藏其他布局,只显示选出的那个布局
     */
    private void updateView(int currIndex) {
        // All three views are hidden first, so exactly one is visible after a call with a known
        // index; an unknown index leaves all hidden and the result unchanged.
        hideView();
        switch (currIndex) {
            case EVERY_WEEK:
                // The result is rebuilt from this adapter's current selection, replacing whatever
                // another frequency produced before.
                List<String> selectedWeek = mWeekAdapter.getSelectedItem();
                mSelectedScheduleRepeatData = new ScheduleRepeat("week", 1, selectedWeek);
                String weekText = ScheduleManager.getInstance().formatRepeat(this, mSelectedScheduleRepeatData);
                mSelectedFrequencyTv.setText(weekText);
                mWeekLv.setVisibility(View.VISIBLE);
                break;
            case EVERY_MONTH:
                List<String> selectedMonth = mMonthAdapter.getSelectedItem();
                mSelectedScheduleRepeatData = new ScheduleRepeat("month", 1, selectedMonth);
                String monthText = ScheduleManager.getInstance().formatRepeat(this, mSelectedScheduleRepeatData);
                mSelectedFrequencyTv.setText(monthText);
                mMonthGv.setVisibility(View.VISIBLE);
                break;
            case EVERY_YEAR:
                List<String> selectedYear = mYearAdapter.getSelectedItem();
                mSelectedScheduleRepeatData = new ScheduleRepeat("year", 1, selectedYear);
                String yearText = ScheduleManager.getInstance().formatRepeat(this, mSelectedScheduleRepeatData);
                mSelectedFrequencyTv.setText(yearText);
                mYearGv.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void hideView() {
        mWeekLv.setVisibility(View.GONE);
        mMonthGv.setVisibility(View.GONE);
        mYearGv.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // The base handler runs first; only the two title buttons are handled here.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.title_back_btn:
                // Finishing without setResult leaves the caller with RESULT_CANCELED.
                this.finish();
                break;
            case R.id.title_more_btn:
                // setResult has to run before finish so the result is delivered to the caller.
                handleResult();
                this.finish();
                break;
        }
    }

    /**
     * 返回选中的重复数据
     */
    private void handleResult() {
        // The result reaches whichever activity started this one for result; the class named on
        // this intent does not route it, and only the extra is read.
        Intent intent = new Intent(this, ScheduleRepeatActivity.class);
        intent.putExtra("selected_schedule_repeat_data", mSelectedScheduleRepeatData);
        setResult(RESULT_OK, intent);
    }
}
