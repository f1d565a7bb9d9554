/*
 * Records a short video clip through the `CubeEngine` media service and sends it as a message to
 * the chat named in `chatBundle`. `initViews` starts the camera preview on the surface and resets
 * the page to the ready state. Touches on the record area go to `RecordTouchListener`.
 * `updateRecordState` switches between 1 (ready), 2 (recording, with the seconds counter, blinking
 * and a shrinking progress line) and 3 (recorded). When the line's width reaches 0 after the
 * 20-second animation, the clip is stopped and kept in `recordedMessage`, and play, delete and
 * send then act on it.
 */
package com.garsavan.app.ui.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsavan.app.R;
import com.garsavan.app.RalveRelApplication;
import com.garsavan.app.ui.widget.LineView;
import com.garsavan.app.ui.widget.LineWidthListener;
import com.garsavan.app.utils.Logger2;
import com.garsavan.app.utils.OrientationUtil;

import cube.service.CubeEngine;
import cube.service.message.MessageStatus;
import cube.service.message.VideoClipMessage;

import java.io.File;

public class RecordVideoActivity extends BaseActivity implements View.OnClickListener {
    TextView timerTv;
    private TextView backBtn;
    private TextView titleTv;
    private ImageView switchCameraBtn;

    private TextView playTv;
    private TextView deleteTv;
    private TextView sendTv;

    private TextView recordLayout;
    private LineView lineView;
    private SurfaceView surfaceView;

    private Animator widthAnimator;
    private AlphaAnimation blinkAnimation;

    // 摄像头
    private int cameraFacing = 0;
    /**
     * Null until a recording is stopped, and set back to null when recording starts or on reset.
     * Play and send both check for null before using it.
     */
    VideoClipMessage recordedMessage = null; // video message record

    // 聊天对象
    String chatName = null; // To
    // 聊天类型
    private ChatType chatType = ChatType.SINGLE_CHAT; // Chat type

    // 时间
    long elapsedSeconds = 0;
    /**
     * Message 100 drives the seconds counter. Each one adds a second, shows it as for example 3",
     * and schedules the next one 1000 ms later. The chain runs until state 3 removes the pending
     * message.
     */
    Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    elapsedSeconds++;

                    timerTv.setText(elapsedSeconds + "\"");
                    timerTv.setVisibility(View.VISIBLE);
                    // Re-posting itself keeps the counter ticking. The first message is sent with
                    // no delay when recording starts, so the display reads 1" at once.
                    timerHandler.sendEmptyMessageDelayed(100, 1000);
                    break;
            }
        }
    };

    // ---UI Operation----------------------------------------------------------------------------

    /**
     * Updates the controls for a record state: 1 ready, 2 recording, 3 recorded.
     */
    private void updateRecordState(int state) {
        switch (state) {
            case 1:// Initialized
            {
                playTv.setEnabled(false);
                deleteTv.setEnabled(false);
                sendTv.setEnabled(false);
                timerTv.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
                switchCameraBtn.setEnabled(true);

                break;
            }
            case 2:// Recording
            {
                // Clears the previous clip and counter before the timer restarts, so old seconds
                // are not carried into a new recording.
                recordedMessage = null;
                elapsedSeconds = 0l;
                switchCameraBtn.setEnabled(false);
                lineView.setVisibility(View.VISIBLE);
                startProgressAnimation();
                startBlinkAnimation();
                timerHandler.sendEmptyMessage(100);
                break;
            }
            case 3:// Recorded
            {
                // Removing the pending message 100 breaks the tick chain, so the counter freezes
                // at the recorded length.
                timerHandler.removeMessages(100);
                stopBlinkAnimation();
                stopProgressAnimation();
                playTv.setEnabled(true);
                deleteTv.setEnabled(true);
                sendTv.setEnabled(true);
                lineView.setVisibility(View.GONE);
                switchCameraBtn.setEnabled(true);

                break;
            }
            default:
                break;
        }
    }

    /**
     * Sends the recorded clip to the current chat and closes the page on success.
     */
    private void sendVideo(VideoClipMessage message) {
        // A null message does nothing, so pressing send with no clip is silent.
        if (message != null) {
            message.setSender(RalveRelApplication.currentUser.getCube()); // Set sender
            message.setReceiver(chatName);
            message.setStatus(MessageStatus.CREATE);
            // For a group chat, the same `chatName` is used as both the receiver and the group id.
            if (chatType == ChatType.GROUP_CHAT) {
                message.setGroupId(chatName); // Update group
            }

            // The page closes only when the engine reports success. On failure the clip is kept,
            // so the user can press send again.
            boolean succeed = CubeEngine.getInstance().getMessageService().sendMessage(message);
            if (succeed) {
                finish();
            } else {
                Toast.makeText(RecordVideoActivity.this, R.string.tip_send_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        backBtn = (TextView) findViewById(R.id.common_title_bar_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        titleTv = (TextView) findViewById(R.id.common_title_bar_title_name_tv);
        titleTv.setText("小视频");
    }

    /**
     * 初始化View
     */
    private void initViews() {
        timerTv = (TextView) findViewById(R.id.timer_tv);
        switchCameraBtn = (ImageView) findViewById(R.id.switch_camera_img);
        playTv = (TextView) findViewById(R.id.play_tv);
        deleteTv = (TextView) findViewById(R.id.delete_tv);
        sendTv = (TextView) findViewById(R.id.send_tv);
        recordLayout = (TextView) findViewById(R.id.record_layout);
        lineView = (LineView) findViewById(R.id.lineView);
        // The surface must be found here, because the recorder preview is drawn into it right
        // after. The preview starts on camera 0, which matches the initial `cameraFacing`.
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);

        // Display recorder
        CubeEngine.getInstance().getMediaService().displayVideoClipRecording(surfaceView, 0);

        // Update record state
        resetRecording();
    }

    /**
     * 绑定事件
     */
    private void bindListeners() {
        backBtn.setOnClickListener(this);
        playTv.setOnClickListener(this);
        deleteTv.setOnClickListener(this);
        sendTv.setOnClickListener(this);
        switchCameraBtn.setOnClickListener(this);
        recordLayout.setOnTouchListener(new RecordTouchListener(this));
        lineView.setOnLineWidthListener(new LineWidthListener() {
            @Override
            public void onLineWidthChanged(int width) {
                Logger2.log("线条宽度：" + width);
                // Width 0 or below marks the end of the 20-second progress animation. The UI moves
                // to recorded, and the engine's clip becomes the message to send.
                if (width <= 0) {
                    // Update state
                    updateRecordState(3);

                    // Stop recording
                    recordedMessage = CubeEngine.getInstance().getMediaService().stopVideoClipRecording();

                    recordedMessage.setReceiver(chatName);
                }
            }
        });
    }

    private void switchCamera() {
        // Toggles between cameras 0 and 1 and keeps `cameraFacing` in step. The switch button is
        // disabled while recording.
        if (cameraFacing == 0) {
            CubeEngine.getInstance().getMediaService().switchVideoClipCamera(1);
            cameraFacing = 1;
        } else {
            CubeEngine.getInstance().getMediaService().switchVideoClipCamera(0);
            cameraFacing = 0;
        }
    }

    /**
     * 启动进度条动画
     */
    private void startProgressAnimation() {
        int width = 0;
        // Shrinks the line from the full screen width to 0 at a constant rate over 20000 ms.
        // Example: on a screen 1080 px wide it loses 54 px per second. `ObjectAnimator` drives
        // this through `LineView`'s `layoutWidth` setter, and reaching 0 fires the width listener
        // that ends recording.
        int recorderWidth = OrientationUtil.getScreenWidth((Context) this);
        widthAnimator = ObjectAnimator.ofInt(lineView, "layoutWidth", recorderWidth, width);
        widthAnimator.setDuration(20 * 1000);
        widthAnimator.setInterpolator(new LinearInterpolator());
        widthAnimator.start();
    }

    /**
     * 停止进度条动画
     */
    private void stopProgressAnimation() {
        if (widthAnimator != null) {
            // Cancelling leaves the line at its current width, and state 3 hides it anyway.
            widthAnimator.cancel();
        }
    }

    private void startBlinkAnimation() {
        // Fades the timer from fully visible to invisible in 500 ms and back again, with no end,
        // so each full blink takes one second.
        blinkAnimation = new AlphaAnimation(1.0f, 0.0f);
        blinkAnimation.setDuration(500);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        timerTv.setAnimation(blinkAnimation);
        blinkAnimation.start();
    }

    private void stopBlinkAnimation() {
        if (blinkAnimation != null) {
            blinkAnimation.cancel();
        }
    }

    // ---Business Operation---------------------------------------------------------------------------

    final void resetRecording() {
        // Used both at start-up and after delete. It clears the clip and counter, then disables
        // play, delete and send through state 1.
        recordedMessage = null;
        elapsedSeconds = 0l;
        // Update record state
        updateRecordState(1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.switch_camera_img:
                switchCamera();
                break;
            case R.id.play_tv:
                // Play works only once a clip exists. It hands the clip's file URI to any app that
                // handles `video/mp4`.
                if (recordedMessage != null) {
                    File file = recordedMessage.getFile();
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.fromFile(file);
                    intent.setDataAndType(uri, "video/mp4");
                    startActivity(intent);
                }
                break;
            case R.id.delete_tv:
                // The engine discards its clip first, then the UI goes back to ready so that the
                // old clip cannot be played or sent.
                CubeEngine.getInstance().getMediaService().discardVideoClipRecording();
                resetRecording();
                break;
            case R.id.send_tv:
                sendVideo(recordedMessage);
                break;
            case R.id.common_title_bar_back_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_record_video);

        // 获取参数
        Bundle chatBundle = getIntent().getBundleExtra("chatBundle");
        // Without `chatBundle`, `chatName` stays null and the chat type stays `SINGLE_CHAT`.
        if (chatBundle != null) {
            chatName = chatBundle.getString("toChatName");
            // The integer chat type from the bundle is turned into a `ChatType` value.
            chatType = ChatType.parse(chatBundle.getInt("chatType"));
        }

        // `initTitle` and `initViews` must run before `bindListeners`, which attaches listeners to
        // the views they find.
        initTitle();
        initViews();
        bindListeners();
    }
}
