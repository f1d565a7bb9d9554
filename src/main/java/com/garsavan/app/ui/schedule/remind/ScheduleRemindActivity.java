/*
 * Screen for choosing reminder offsets for a schedule and returning them to the caller. start
 * packs the current ScheduleRemind into a bundle under the extra "data". initView unpacks it,
 * fills the list with fixed minute offsets and preselects the passed choice. Tapping a row toggles
 * it through the adapter, and the title's right button is enabled only while something is
 * selected. Pressing that button writes the selected offsets into a ScheduleRemind and returns it
 * with RESULT_OK under SELECT_REMIND_ITEM.
 */
package com.garsavan.app.ui.schedule.remind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.ralverel.tools.util.Logger;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.data.model.remotemodel.ScheduleRemind;
import com.garsavan.app.ui.schedule.adapter.ScheduleRemindAdapter;

import java.util.ArrayList;
import java.util.List;

public class ScheduleRemindActivity extends BaseActivity {

    /**
     * The same key is used in the launching bundle and in the result intent.
     */
    public static final String SELECT_REMIND_ITEM = "selected_schedule_remind_data";

    private ImageButton mTitleBackBtn;
    private TextView mTitleName;
    private TextView mTitleRightBtn;
    private ListView mEventRemindTimeLv;
    private TextView mEventCustomTime;
    private ScheduleRemindAdapter mScheduleRemindAdapter;
    private ScheduleRemind mSelectedScheduleRemind;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_schedule_remind;
    }

    @Override
    protected void initView() {
        // Must run first, because the default selection set below depends on the reminder read
        // here.
        getArguments();

        // The title views must exist before setTitleRightBtnEnable and initListener use the right
        // button.
        initTitleView();

        mEventRemindTimeLv = (ListView) findViewById(R.id.event_remind_time_lv);
        mEventCustomTime = (TextView) findViewById(R.id.custom_repeat_time_tv);

        mScheduleRemindAdapter = new ScheduleRemindAdapter(this, buildRemindData());
        mEventRemindTimeLv.setAdapter(mScheduleRemindAdapter);

        if (mSelectedScheduleRemind != null){
            mScheduleRemindAdapter.setDefaultSelectedItem(mSelectedScheduleRemind);
        }
        // Sets the confirm button's starting state from the preselection; it is disabled when
        // nothing is chosen.
        setTitleRightBtnEnable();
    }

    @Override
    protected void initListener() {
        super.initListener();

        mTitleBackBtn.setOnClickListener(this);
        mTitleRightBtn.setOnClickListener(this);
        mEventCustomTime.setOnClickListener(this);

        mEventRemindTimeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row's item is a Long offset taken from buildRemindData; it is unboxed here
                // before being toggled.
                long select = (Long)parent.getItemAtPosition(position);
                mScheduleRemindAdapter.toggleSelectedItem(select, false);
                // Checked again after every toggle, so the confirm button follows whether any
                // offset is still selected.
                setTitleRightBtnEnable();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()){
            case R.id.title_back_btn:
                finish();
                break;
            // This is the title's right button, which confirms the selection.
            case R.id.title_more_btn:
                if (mScheduleRemindAdapter != null){
                    List<Long> selectedItemList = mScheduleRemindAdapter.getSelectedItemList();
                    Logger.log("选中的提醒时间：" + selectedItemList);
                    // The selection is written into the object received from the caller, or into
                    // a new one when start() was given null.
                    if (mSelectedScheduleRemind == null){
                        mSelectedScheduleRemind = new ScheduleRemind(selectedItemList);
                    }
                    mSelectedScheduleRemind.remindTime = selectedItemList;

                    //返回数据
                    Intent data = new Intent();
                    data.putExtra(SELECT_REMIND_ITEM, mSelectedScheduleRemind);
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            case R.id.custom_repeat_time_tv:
                showPickerView();
                break;
        }
    }

    /**
     * The adapter gets these values wrapped in a ScheduleRemind and shows one row per value, in
     * this order.
     */
    private ScheduleRemind buildRemindData() {
        List<Long> remindTimeList = new ArrayList<>();
        remindTimeList.add(-1l);   //-1：不提醒
        remindTimeList.add(0l);   //0：日程开始时
        remindTimeList.add(5l);   //5：提前5分钟
        remindTimeList.add(15l);  //15：提前15分钟
        remindTimeList.add(30l); //30：提前30分钟
        remindTimeList.add(60l); //60：提前1小时
        remindTimeList.add(120l); //120：提前2小时
        remindTimeList.add(1440l); //1440：提前一天
        remindTimeList.add(2880l); //2880：提前两天
        remindTimeList.add(10080l); //10080：提前一周

        return new ScheduleRemind(remindTimeList);
    }

    private void getArguments() {
        // Relies on start() having attached the bundle. If the activity is launched without it,
        // getBundleExtra returns null and the next call throws.
        Bundle bundle = getIntent().getBundleExtra("data");
        mSelectedScheduleRemind = (ScheduleRemind)bundle.getSerializable(SELECT_REMIND_ITEM);
    }

    private void initTitleView() {
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mTitleName = (TextView) findViewById(R.id.title_name_tv);

        mTitleName.setText(getString(R.string.remind));
        mTitleRightBtn = (TextView) findViewById(R.id.title_more_btn);
    }


    /**
     * Does nothing until the adapter has been created in initView.
     */
    private void setTitleRightBtnEnable() {
        if (mScheduleRemindAdapter != null){
            if (mScheduleRemindAdapter.getSelectedItemMap().size() > 0){
                mTitleRightBtn.setEnabled(true);
            }else {
                mTitleRightBtn.setEnabled(false);
            }
        }
    }



    private void showPickerView() {
        OptionsPickerView<String> pickerView = new OptionsPickerView<>(this);
        pickerView.show();
    }

    /**
     * The result comes back to the calling activity's onActivityResult with requestCode.
     * selectRemind may be null; a new ScheduleRemind is then created when the user confirms.
     */
    public static void start(Activity context, ScheduleRemind selectRemind, int requestCode) {
        Intent intent = new Intent(context, ScheduleRemindActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(SELECT_REMIND_ITEM, selectRemind);
        intent.putExtra("data", bundle);
        context.startActivityForResult(intent, requestCode);
    }

}
