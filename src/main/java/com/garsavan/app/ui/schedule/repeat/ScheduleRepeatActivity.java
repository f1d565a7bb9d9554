/*
 * Lets the user pick how a schedule repeats from a list of preset rules (never, daily, weekly,
 * monthly, yearly) plus a custom entry that opens CustomRepeatActivity. The incoming rule is shown
 * as a preset selection when its fixed list is null or empty, and as custom text otherwise. The
 * custom button's selected state is the flag that decides what confirm returns: the custom rule
 * held in mSelectedScheduleRepeat, or the adapter's first selected preset. Tapping a preset clears
 * the custom state, and a custom result clears the preset selection, so only one kind is active at
 * a time.
 */
package com.garsavan.app.ui.schedule.repeat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsavan.app.R;
import com.garsavan.app.manager.ScheduleManager;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.data.model.remotemodel.ScheduleRepeat;
import com.garsavan.app.ui.schedule.adapter.ScheduleRepeatAdapter;
import com.garsavan.app.ui.schedule.create.CreateScheduleActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScheduleRepeatActivity extends BaseActivity {
    /**
     * Request code for CustomRepeatActivity; onActivityResult matches on it to read the custom
     * rule.
     */
    public final static int REQUEST_CODE_CUSTOM = 1000;

    private ImageButton mTitleBackBtn;
    private TextView mTitleRightBtn;
    // 标题名称
    private TextView mTitleName;
    private LinearLayout mCustomRepeatTimeLayout;

    private ListView mRepeatTimeLv; // 重复时间
    private ImageButton mCustomRepeatTimeBtn; // 自定义重复时间按钮
    private TextView mCustomRepeatTimeTv; // 自定义重复时间

    private ScheduleRepeatAdapter mScheduleRepeatAdapter;

    /**
     * Only passed on to CustomRepeatActivity, which uses it for its default selection.
     */
    private Date mScheduleStartTime; // 日程开始时间
    /**
     * Holds the rule received from the caller, then any custom rule returned by
     * CustomRepeatActivity, and finally the value sent back on confirm.
     */
    private ScheduleRepeat mSelectedScheduleRepeat;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_schedule_repeat;
    }

    /**
     * Both values travel in one bundle under "data", the layout getArguments reads; a null
     * scheduleRepeat skips the preselection in initView.
     */
    public static void start(Activity activity, ScheduleRepeat scheduleRepeat, Date scheduleStartTime, int requestCode) {
        Intent intent = new Intent(activity, ScheduleRepeatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selected_schedule_repeat_data", scheduleRepeat);
        bundle.putSerializable("schedule_start_time", scheduleStartTime);
        intent.putExtra("data", bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initView() {
        getArguments();
        initTitleView();

        mRepeatTimeLv = (ListView) findViewById(R.id.repeat_time_lv);
        mCustomRepeatTimeLayout = (LinearLayout) findViewById(R.id.custom_repeat_time_layout);
        mCustomRepeatTimeBtn = (ImageButton) findViewById(R.id.custom_repeat_time_btn);
        mCustomRepeatTimeTv = (TextView) findViewById(R.id.custom_repeat_time_tv);

        // getArguments must already have run, since the block below reads mSelectedScheduleRepeat.
        mScheduleRepeatAdapter = new ScheduleRepeatAdapter(this, buildRepeatItemData());
        mRepeatTimeLv.setAdapter(mScheduleRepeatAdapter);
        if (mSelectedScheduleRepeat != null) {
            //判断是预定义类型还是用户自定义类型
            if (mSelectedScheduleRepeat.fixed == null || mSelectedScheduleRepeat.fixed.size() <= 0) {
                //预定义类型
                mScheduleRepeatAdapter.setDefaultSelectedItem(mSelectedScheduleRepeat);
                // With the custom button off, confirm takes its value from the adapter's selected
                // presets.
                mCustomRepeatTimeBtn.setSelected(false);
                mCustomRepeatTimeTv.setText("");
            } else {
                //用户自定义类型
                String formatStr = ScheduleManager.getInstance().formatRepeat(this, mSelectedScheduleRepeat);
                // Clearing the presets keeps a single active choice; mSelectedScheduleRepeat stays
                // as the value confirm returns.
                mScheduleRepeatAdapter.clearSelectedItem();
                mCustomRepeatTimeTv.setText(formatStr);
                mCustomRepeatTimeBtn.setSelected(true);
            }
        }
    }

    /**
     * 设置重复日程时间数据
     */
    private List<ScheduleRepeat> buildRepeatItemData() {
        // These give the display order; none is built with a fixed list, which matches the test
        // initView uses to treat an incoming rule as a preset.
        List<ScheduleRepeat> mRepeatList = new ArrayList<>();
        mRepeatList.add(new ScheduleRepeat("never", -1));
        mRepeatList.add(new ScheduleRepeat("day", 1));
        mRepeatList.add(new ScheduleRepeat("week", 1));
        mRepeatList.add(new ScheduleRepeat("month", 1));
        mRepeatList.add(new ScheduleRepeat("year", 1));
        return mRepeatList;
    }

    private void getArguments() {
        // Precondition: the intent must carry the "data" bundle written by start, otherwise bundle
        // is null and the next line fails.
        Bundle bundle = getIntent().getBundleExtra("data");
        mSelectedScheduleRepeat = (ScheduleRepeat) bundle.getSerializable("selected_schedule_repeat_data");
        mScheduleStartTime = (Date) bundle.getSerializable("schedule_start_time");
    }

    private void initTitleView() {
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);

        mTitleName = (TextView) findViewById(R.id.title_name_tv);
        mTitleName.setText(getString(R.string.repeat));

        mTitleRightBtn = (TextView) findViewById(R.id.title_more_btn);
        mTitleRightBtn.setEnabled(true);
    }

    @Override
    protected void initListener() {
        super.initListener();
        mTitleBackBtn.setOnClickListener(this);
        mTitleRightBtn.setOnClickListener(this);
        mCustomRepeatTimeLayout.setOnClickListener(this);

        mRepeatTimeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ScheduleRepeat selectedItem = (ScheduleRepeat) parent.getItemAtPosition(position);
                // The adapter updates its own selection, then the custom state is cleared so
                // confirm takes the preset instead of any earlier custom rule.
                mScheduleRepeatAdapter.toggleSelectedItem(selectedItem,false);

                mCustomRepeatTimeBtn.setSelected(false);
                mCustomRepeatTimeTv.setText("");
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_back_btn:
                // No setResult here, so the caller sees RESULT_CANCELED.
                this.finish();
                break;
            case R.id.title_more_btn:
                // When the custom button is selected, mSelectedScheduleRepeat already holds the
                // custom value from initView or onActivityResult. Otherwise the result comes from
                // the adapter's first selected preset, or is null when no preset is selected.
                if (!mCustomRepeatTimeBtn.isSelected()) {
                    mSelectedScheduleRepeat = mScheduleRepeatAdapter.getSelectedItemList().isEmpty()
                            ? null : mScheduleRepeatAdapter.getSelectedItemList().get(0);
                }

                // Only the extra matters; the result returns to the activity that started this
                // one, whatever class the intent names.
                Intent intent = new Intent(this, CreateScheduleActivity.class);
                intent.putExtra("selected_schedule_repeat_data", mSelectedScheduleRepeat);
                setResult(RESULT_OK, intent);
                this.finish();
                break;
            case R.id.custom_repeat_time_layout:
                // The custom rule comes back later through onActivityResult under
                // REQUEST_CODE_CUSTOM; nothing changes on this screen until then.
                CustomRepeatActivity.start(ScheduleRepeatActivity.this, mScheduleStartTime, REQUEST_CODE_CUSTOM);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_CUSTOM: // 自定义重复时间
                // A custom screen closed with back arrives as RESULT_CANCELED and is ignored here.
                if (RESULT_OK == resultCode && data != null) {
                    mSelectedScheduleRepeat = (ScheduleRepeat) data.getSerializableExtra("selected_schedule_repeat_data");
                    // When the extra is missing, the method returns before any display change, so
                    // the button and text stay as they were.
                    if (mSelectedScheduleRepeat == null) {
                        return;
                    }

                    String formatStr = ScheduleManager.getInstance().formatRepeat(this, mSelectedScheduleRepeat);
                    // Clearing the presets and selecting the custom button makes confirm return
                    // this rule.
                    mScheduleRepeatAdapter.clearSelectedItem();
                    mCustomRepeatTimeTv.setText(formatStr);
                    mCustomRepeatTimeBtn.setSelected(true);
                }
                break;
        }
    }
}
