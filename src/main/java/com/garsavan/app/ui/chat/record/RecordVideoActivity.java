/*
 * Screen that records a short video clip through the Cube media service while the record button is
 * held down. A line shrinking from screen width to zero over 30 seconds marks the time limit, and
 * recording stops when the line reaches zero or the finger lifts. The resulting VideoClipMessage
 * can be played, discarded or returned to the caller as the activity result. changeState moves the
 * buttons and animations between the normal, recording and recorded states. mRecording keeps the
 * time-limit stop and the finger-lift stop from both stopping the same recording.
 */
package com.garsavan.app.ui.chat.record;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ralverel.tools.util.DisplayUtil;
import com.ralverel.tools.util.Logger;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.ui.chat.ChatActivity;
import com.garsavan.app.widget.LineView;

import cube.service.CubeEngine;
import cube.service.message.VideoClipMessage;

import java.io.File;

/**
 * 视频录制
 */
public class RecordVideoActivity extends BaseActivity {
    /**
     * Screen states handled by changeState; recording switches the line and animations on, and
     * recorded switches them off and shows the play button.
     */
    private static final int STATE_NORMAL = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_RECORDED = 3;

    private ImageButton mSwitchCameraBtn;
    private ImageButton mArrowDownBtn;
    private ImageButton mPlayBtn;
    private ImageButton mRecordBtn;
    private ImageButton mBackBtn;
    private ImageButton mSendBtn;
    private LineView mLineView;

    private LinearLayout mVideoClipView;

    private int mCameraId = 0;
    private VideoClipMessage mVideoClipMessage = null;

    private Animator mLineAnimator;
    private AlphaAnimation mTimerAnimation;
    private boolean mRecording = false;
    /**
     * Length of the shrinking line animation in milliseconds, so a clip is capped at 30 seconds.
     */
    private static final long ANIMATION_DURATION = 30000;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record_video;
    }

    @Override
    protected void initListener() {
        mArrowDownBtn.setOnClickListener(this);
        mPlayBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        mSendBtn.setOnClickListener(this);
        mSwitchCameraBtn.setOnClickListener(this);

        // Recording is driven by touch rather than click, so holding the button records and
        // lifting it stops.
        mRecordBtn.setOnTouchListener(new RecordOnTouchListener());
        mLineView.setOnLineWidthListener(new LineView.OnLineWidthListener() {
            @Override
            public void onLayoutWidth(int width) {
                // Width zero or less is the end value of the line animator, i.e. the 30-second
                // limit. Clearing mRecording here makes the later finger-lift event skip a second
                // stop.
                if(width <= 0) {
                    mRecording = false;
                    changeState(STATE_RECORDED);
                    mVideoClipMessage = CubeEngine.getInstance().getMediaService().stopVideoClipRecording();
                }
            }
        });

    }

    @Override
    protected void initView() {
        mSwitchCameraBtn = (ImageButton)findViewById(R.id.switch_camera_btn);
        mArrowDownBtn = (ImageButton)findViewById(R.id.arrow_down_btn);
        mPlayBtn = (ImageButton)findViewById(R.id.play_btn);
        mRecordBtn = (ImageButton)findViewById(R.id.record_btn);
        mBackBtn = (ImageButton)findViewById(R.id.back_btn);
        mSendBtn = (ImageButton)findViewById(R.id.send_btn);
        mLineView = (LineView)findViewById(R.id.line_view);
        mVideoClipView = (LinearLayout)findViewById(R.id.video_clip_view);

        // Listeners are attached only after every findViewById above, since they are registered on
        // those fields.
        initListener();
        // Places the media service's camera preview for the current camera id into the container.
        mVideoClipView.addView(CubeEngine.getInstance().getMediaService().getVideoClipView(mCameraId));
        // Discards any leftover recording before the screen is used.
        reset();
    }

    private void startLineAnimator() {
        int width = DisplayUtil.getScreenWidth(mContext);
        // Animates the line view's layoutWidth linearly from the full screen width down to 0 over
        // ANIMATION_DURATION.
        mLineAnimator = ObjectAnimator.ofInt(mLineView,"layoutWidth", width, 0);
        mLineAnimator.setDuration(RecordVideoActivity.ANIMATION_DURATION);
        mLineAnimator.setInterpolator(new LinearInterpolator());
        mLineAnimator.start();
    }

    private void stopLineAnimator() {
        if(mLineAnimator != null) {
            mLineAnimator.cancel();
        }
    }

    private void startTimerAnimator() {
        mTimerAnimation = new AlphaAnimation(1,0);
        mTimerAnimation.setDuration(500);
        mTimerAnimation.setRepeatCount(Animation.INFINITE);
        mTimerAnimation.setRepeatMode(Animation.REVERSE);
        mTimerAnimation.start();
    }

    private void stopTimerAnimator() {
        if(mTimerAnimation != null) {
            mTimerAnimation.cancel();
        }
    }

    /**
     * A null message, e.g. send pressed before anything was recorded, does nothing and the screen
     * stays open.
     */
    private void sendVideoFile(VideoClipMessage videoClipMessage) {
        if(videoClipMessage != null) {
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("video_file", videoClipMessage);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Opens the recorder for a result; the "data" extra is an empty Bundle.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, RecordVideoActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("data", bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    private void changeState(int state) {
        switch (state) {
            case STATE_NORMAL:
                mPlayBtn.setVisibility(View.GONE);
                mLineView.setVisibility(View.INVISIBLE);
                mSwitchCameraBtn.setEnabled(true);
                break;
            case STATE_RECORDING:
                // Drops the previous clip so send and play do nothing while a new recording is in
                // progress.
                mVideoClipMessage = null;
                mSwitchCameraBtn.setEnabled(false);
                mLineView.setVisibility(View.VISIBLE);
                startLineAnimator();
                startTimerAnimator();
                break;
            case STATE_RECORDED:
                stopTimerAnimator();
                stopLineAnimator();
                mPlayBtn.setVisibility(View.VISIBLE);
                mLineView.setVisibility(View.INVISIBLE);
                mSwitchCameraBtn.setEnabled(true);
                break;
        }
    }

    /**
     * Throws away the media service's current recording and clears the held clip. It runs before
     * each recording, after a failed start and after a clip that is too short.
     */
    private void reset() {
        CubeEngine.getInstance().getMediaService().discardVideoClipRecording();
        mVideoClipMessage = null;
        mPlayBtn.setVisibility(View.GONE);
    }

    private void switchCamera() {
        // mCameraId starts at 0, which is CAMERA_FACING_BACK, so the first switch goes to the
        // front camera and later switches alternate.
        if(mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            CubeEngine.getInstance().getMediaService().switchVideoClipCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
            mCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else {
            CubeEngine.getInstance().getMediaService().switchVideoClipCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
            mCameraId  = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Leaving with the arrow or back button discards the recording, so no result intent is
            // set.
            case R.id.arrow_down_btn:
                CubeEngine.getInstance().getMediaService().discardVideoClipRecording();
                finish();
                break;
            case R.id.play_btn:
                // Playback opens the recorded file in an external viewer as video/mp4; nothing
                // happens before a clip exists.
                if(mVideoClipMessage != null) {
                    File file = mVideoClipMessage.getFile();
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.fromFile(file);
                    intent.setDataAndType(uri, "video/mp4");
                    mContext.startActivity(intent);
                }
                break;
            case R.id.switch_camera_btn:
                switchCamera();
                break;
            case R.id.back_btn:
                CubeEngine.getInstance().getMediaService().discardVideoClipRecording();
                finish();;
                break;
            case R.id.send_btn:
                sendVideoFile(mVideoClipMessage);
                break;
        }
    }

    /**
     * flag starts false and becomes true after a successful press or a release, so events before
     * that are not consumed.
     */
    private class RecordOnTouchListener implements View.OnTouchListener {
        boolean flag = false;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    try {
                        // Any old clip is discarded before starting. If starting throws, the
                        // recording is discarded again and false passes the event on to the
                        // button's own handling.
                        reset();
                        // 开始录制视频
                        CubeEngine.getInstance().getMediaService().startVideoClipRecording(null);
                        changeState(STATE_RECORDING);
                        mRecording = true;
                        flag = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        reset();
                        return false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // 结束录制视频
                    if(!mRecording) {
                        break;
                    }
                    // Stopping here mirrors the time-limit path: state first, then the media
                    // service returns the finished clip.
                    mRecording = false;
                    changeState(STATE_RECORDED);
                    mVideoClipMessage = CubeEngine.getInstance().getMediaService().stopVideoClipRecording();
                    // A null clip or a duration below 1 (for example 0) counts as too short. The
                    // user is told, and reset discards it and hides the play button.
                    if(mVideoClipMessage == null || mVideoClipMessage.getDuration() < 1) {
                        Logger.log("fldy", "===>:" + (mVideoClipMessage != null ? mVideoClipMessage.getDuration() : 0) );
                        ToastUtil.showToast(RecordVideoActivity.this, "视频录制时间太短");
                        reset();
                    }
                    flag = true;
                    break;
            }
            return flag;
        }
    }
}
