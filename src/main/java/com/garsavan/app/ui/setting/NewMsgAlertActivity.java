/*
 * Lets the user switch message notifications, sound, vibration, message detail and a
 * do-not-disturb period, saving each change to AppSettings as soon as a switch moves. initData
 * loads the saved values into the switches, and two helpers show or hide the sound and vibration
 * row and the do-not-disturb time row according to their parent switch. Start and end times come
 * from an hour-and-minute picker; each pick is checked against the other time picked on this
 * screen before it is shown and saved as an HH:mm string.
 */
package com.garsavan.app.ui.setting;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.kyleduo.switchbutton.SwitchButton;
import com.ralverel.tools.util.DateUtils;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.session.AppSettings;

import java.util.Date;

/**
 * 新消息提示
 */
public class NewMsgAlertActivity extends BaseActivity {
    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;
    private SwitchButton mNewNotifyToggle;
    private SwitchButton mSoundToggle;
    private SwitchButton mVibrateToggle;
    private SwitchButton mNoDisturbToggle;
    private SwitchButton mMsgDetailToggle;
    private LinearLayout mNoDisturbLayout;
    private LinearLayout mStartTimeLayout;
    private LinearLayout mEndTimeLayout;
    private TextView mStartTime;
    private TextView mEndTime;
    /**
     * Start and end accepted during this screen's life; each stays null until picked here, and a
     * null bound is not checked against.
     */
    private Date mStartDate;
    private Date mEndDate;
    private LinearLayout mSoundAndVibrateLayout;

    private static final String DATE_FORMAT = "HH:mm";
    /**
     * Formatting with HH:mm and parsing back keeps only the hour and minute of the moment the
     * activity is created; both pickers open at this time, not at the saved times.
     */
    private Date mCurrentDate = DateUtils.parseDate(DateUtils.formatDate(new Date(), DATE_FORMAT), DATE_FORMAT);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_newmsg_alart;
    }

    @Override
    protected void initData() {
        boolean notifyEnabled = AppSettings.isNotifyEnabled();
        mNewNotifyToggle.setChecked(notifyEnabled);
        // Also loads the saved sound and vibration states and shows their row only when
        // notifications are on.
        initSoundAndVibrateToggle(notifyEnabled);
        mMsgDetailToggle.setChecked(AppSettings.isNotifyShowDetail());
        boolean noDisturbGlobal = AppSettings.isNoDisturbGlobal();
        mNoDisturbToggle.setChecked(noDisturbGlobal);
        // Fills both time labels from the saved strings and shows the time row only when
        // do-not-disturb is on.
        initNoDisturbToggle(noDisturbGlobal);
    }

    @Override
    protected void initListener() {
        mTitleBackBtn.setOnClickListener(this);
        mNewNotifyToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.setNotifyEnabled(isChecked);
                // Turning notifications off only hides the sound and vibration row; their saved
                // values are left as they are and reloaded into the switches.
                initSoundAndVibrateToggle(isChecked);
            }
        });
        mSoundToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.setNotifySound(isChecked);
            }
        });
        mVibrateToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.setNotifyVibrate(isChecked);
            }
        });
        mMsgDetailToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.setNotifyShowDetail(isChecked);
            }
        });
        mNoDisturbToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.setNoDisturbGlobal(isChecked);
                initNoDisturbToggle(isChecked);
            }
        });
        mStartTimeLayout.setOnClickListener(this);
        mEndTimeLayout.setOnClickListener(this);
    }


    @Override
    protected void initView() {
        mTitleNameTv = findViewById(R.id.title_name_tv);
        mTitleNameTv.setText(R.string.new_msg_notify);
        mTitleBackBtn = findViewById(R.id.title_back_btn);
        mSoundAndVibrateLayout = findViewById(R.id.sound_and_vibrate_layout);
        mNewNotifyToggle = findViewById(R.id.news_notify_toggle);
        mSoundToggle = findViewById(R.id.news_sound_toggle);
        mVibrateToggle = findViewById(R.id.news_vibrate_toggle);
        mNoDisturbToggle = findViewById(R.id.no_disturb_toggle);
        mMsgDetailToggle = findViewById(R.id.notify_show_detail_toggle);
        mNoDisturbLayout = findViewById(R.id.no_disturb_layout);
        mStartTimeLayout = findViewById(R.id.start_time_layout);
        mEndTimeLayout = findViewById(R.id.end_time_layout);
        mStartTime = findViewById(R.id.start_time_tv);
        mEndTime = findViewById(R.id.end_time_tv);
    }


    private void initNoDisturbToggle(boolean checked) {
        // The labels are refreshed from settings whether the row is shown or hidden, so they match
        // what was last saved.
        mStartTime.setText(AppSettings.getNoDisturbStartTime());
        mEndTime.setText(AppSettings.getNoDisturbEndTime());
        if (checked) {
            mNoDisturbLayout.setVisibility(View.VISIBLE);
        } else {
            mNoDisturbLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Syncs the sound and vibration switches with the saved settings, then shows their row only
     * when checked is true.
     */
    private void initSoundAndVibrateToggle(boolean checked) {
        mSoundToggle.setChecked(AppSettings.isNotifySound());
        mVibrateToggle.setChecked(AppSettings.isNotifyVibrate());
        if (checked) {
            mSoundAndVibrateLayout.setVisibility(View.VISIBLE);
        } else {
            mSoundAndVibrateLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.start_time_layout:
                // Both pickers start at mCurrentDate; the boolean decides which bound is checked
                // and which setting is written.
                showStartTimePickerView(mCurrentDate, mStartTime, false);
                break;
            case R.id.end_time_layout:
                showStartTimePickerView(mCurrentDate, mEndTime, true);
                break;
        }
    }

    private void showStartTimePickerView(Date date, final TextView textView, final boolean isEndTime) {
        //时间选择器
        TimePickerView pvTime = new TimePickerView(this, TimePickerView.Type.HOURS_MINS);
        //控制时间范围
        pvTime.setCyclic(true);
        pvTime.setCancelable(true);
        pvTime.setRange(DateUtils.getCurrentYear(), DateUtils.getCurrentYear() + 100);
        pvTime.setTime(date);
        pvTime.setTitle(isEndTime ? "结束时间" : getString(R.string.start_time));//标题
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                if (isEndTime) {
                    // An end is refused when it is earlier than the start picked on this screen,
                    // comparing hours first and minutes on a tie: start 22:30 with end 22:15 is
                    // refused, while end 22:30 passes because equal times are allowed. With no
                    // start picked yet, any end is accepted.
                    if (mStartDate != null && (DateUtils.getHour(date) < DateUtils.getHour(mStartDate) || (DateUtils.getHour(date) == DateUtils.getHour(mStartDate) && DateUtils.getMinute(date) < DateUtils.getMinute(mStartDate)))) {
                        ToastUtil.showLongToast(mContext, "结束时间不能早于开始时间");
                    } else {
                        mEndDate = date;
                        // Only an accepted time is kept in mEndDate, so later start checks compare
                        // against the last accepted end.
                        String start_time = DateUtils.formatDate(date, DATE_FORMAT);
                        textView.setText(start_time);
                        AppSettings.setNoDisturbEndTime(start_time);
                    }
                } else {
                    // Mirror rule for the start: with end 07:00, a start of 07:05 is refused, and
                    // 07:00 passes.
                    if (mEndDate != null && (DateUtils.getHour(date) > DateUtils.getHour(mEndDate) || (DateUtils.getHour(date) == DateUtils.getHour(mEndDate) && DateUtils.getMinute(date) > DateUtils.getMinute(mEndDate)))) {
                        ToastUtil.showLongToast(mContext, "开始时间不能晚于结束时间");
                    } else {
                        mStartDate = date;
                        String end_time = DateUtils.formatDate(date, DATE_FORMAT);
                        textView.setText(end_time);
                        // Saved as an HH:mm string, the same form initNoDisturbToggle puts
                        // straight into the label.
                        AppSettings.setNoDisturbStartTime(end_time);
                    }
                }
            }
        });
        pvTime.show();
    }
}
