/*
 * Shows a dialog-style reminder for an AlarmClock passed in the launch intent and plays a looping
 * sound until the screen goes away. onCreate reads the alarm, binds the views, wires the two
 * buttons and starts playback, in that order. Either button finishes the screen; the confirm
 * button first opens the schedule detail for the alarm's scheduleId. onDestroy cancels the alarm
 * by id through AlarmScheduler and stops and releases the player.
 */
package com.garsavan.app.ui;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.garsavan.app.R;
import com.garsavan.app.data.model.remotemodel.AlarmClock;
import com.garsavan.app.session.AlarmScheduler;
import com.garsavan.app.ui.schedule.detail.ScheduleDetailActivity;

public class AlarmClockWakeActivity extends AppCompatActivity implements View.OnClickListener {

    private AlarmClock mAlarmClock;

    private MediaPlayer mMediaPlayer;
    private TextView mTitleTv;
    private TextView mContentTv;
    private TextView mCancelTv;
    private TextView mConfirmTv;

    /**
     * Expects the "data" bundle that start builds, holding the alarm under "alarm_clock".
     */
    private void getArguments() {
        Bundle bundle = getIntent().getBundleExtra("data");
        mAlarmClock = (AlarmClock) bundle.getSerializable("alarm_clock");
    }

    /**
     * Needs mAlarmClock and the views to be set, so it runs after getArguments and initView.
     */
    private void initData() {
        mTitleTv.setText("日程提醒");
        mContentTv.setText(mAlarmClock.remindContent);
        mCancelTv.setText("知道了");
        mConfirmTv.setText("去日程看看");

        play();
    }

    private void initListener() {
        mCancelTv.setOnClickListener(this);
        mConfirmTv.setOnClickListener(this);
    }

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mContentTv = (TextView) findViewById(R.id.content_tv);
        mCancelTv = (TextView) findViewById(R.id.cancel_tv);
        mConfirmTv = (TextView) findViewById(R.id.confirm_tv);
    }

    /**
     * Looping means the sound keeps playing until stop is called from onDestroy.
     */
    private void play() {
        mMediaPlayer = MediaPlayer.create(this, R.raw.message);
        mMediaPlayer.setLooping(true);
        mMediaPlayer.start();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
     */
    public static void start(Context context, AlarmClock alarmClock) {
        Intent intent = new Intent(context, AlarmClockWakeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("alarm_clock", alarmClock);
        intent.putExtra("data", bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The null check covers a destroy that happens before play has created the player.
     */
    private void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_tv:
                this.finish();
                // Passing 0 for both animations closes the screen without a transition.
                overridePendingTransition(0, 0);
                break;
            case R.id.confirm_tv:
                // The schedule detail is started before finishing, so it opens on top of whatever
                // lies under this screen.
                ScheduleDetailActivity.startScheduleDetailActivity(this, mAlarmClock.scheduleId, ScheduleDetailActivity.TYPE_NORMAL);
                this.finish();
                overridePendingTransition(0, 0);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The alarm is read before anything else, because initData and onDestroy both use
        // mAlarmClock.
        getArguments();
        setContentView(R.layout.activity_alarm_clock_wake);
        initView();
        initListener();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here applies to every way of leaving the screen, whichever button was
        // pressed.
        AlarmScheduler.cancelAlarm(this, mAlarmClock.id);    //此时删除掉该次提醒信息。
        stop();
    }
}
