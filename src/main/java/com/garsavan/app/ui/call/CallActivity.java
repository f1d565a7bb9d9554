/*
 * Runs the screen for a single audio or video call, from ringing through the connected call to
 * teardown. The call id and a CallStatus value arrive in an intent bundle. initView places the
 * call for the two outgoing states, and onResume shows the layout that matches mCallState. Six
 * ViewStubs hold the outgoing, incoming and connected layouts for voice and video; switchViewStub
 * hides them all and shows one, and engine callbacks and button taps update mCallState before
 * calling it. On connection the screen registers for media events, hands a timer base to
 * CallFloatManager and holds a static screen wake lock. Every ending callback goes through
 * release, which resets views and the waveform poll, drops the wake lock and finishes.
 */
package com.garsavan.app.ui.call;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralverel.tools.image.ImageLoader;
import com.ralverel.tools.handler.WeakHandler;
import com.ralverel.tools.util.Logger;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.manager.CallFloatManager;
import com.garsavan.app.manager.MessageManager;
import com.garsavan.app.base.BaseCallActivity;
import com.garsavan.app.session.SoundPlayer;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.data.model.CallStatus;
import com.garsavan.app.data.model.ChatType;
import com.garsavan.app.data.model.SXMessageStatus;
import com.garsavan.app.data.model.remotemodel.UserEntity;

import cube.service.CubeEngine;
import cube.service.CubeErrorCode;
import cube.service.Session;
import cube.service.call.CallAction;
import cube.service.call.CallDirection;
import cube.service.media.MediaListener;
import cube.service.media.MediaQuality;
import cube.service.media.MediaService;
import cube.service.message.TextMessage;

public class CallActivity extends BaseCallActivity<CallPresenter, CallModel> implements CallContract.View, MediaListener {

    private View mMyVideoView;//本地(自己)的视频view
    /**
     * Container for the engine's local video view, bound from the video call layout; reset
     * detaches the view so it can be attached again later.
     */
    private LinearLayout mMyVideoLayout;
    private View mPeerVideoView;//远程(对方)的视频view
    private LinearLayout mPeerVideoLayout;
    /**
     * Reassigned by whichever call layout is shown, because the voice and video call layouts both
     * use the id call_control_layout; it is the bar that root-layout taps show and hide.
     */
    private LinearLayout mCallControlLayout;
    /**
     * Second control bar from the video call layout; it is only made visible, never toggled by
     * taps.
     */
    private LinearLayout mCallControlLayout2;
    /**
     * Each ViewStub field stays null until its show method first inflates it, and the reference is
     * kept after that. Calling setVisibility on an inflated ViewStub applies to the view it
     * inflated, which is how the hide methods and the else branches toggle the layouts.
     */
    private ViewStub mCallVideoCallVs;
    private ViewStub mCallVideoIncomingVs;
    private ViewStub mCallVideoOutgoingVs;
    private Button mCallHandUpBtn;
    /**
     * These peer and hint views are rebound on every stub inflation, so they point at the views of
     * the most recently inflated layout; a stub shown again through its else branch does not
     * rebind them.
     */
    private ImageView mPeerHeadIv;
    private TextView mPeerNameTv;
    private TextView mCallHintTv;
    private Button mCallCancelBtn;
    private Button mCallHandOnBtn;
    private Button mCallZoomBtn;
    private Chronometer mCallChronometer;
    private ViewStub mCallVoiceOutgoingVs;
    private ViewStub mCallVoiceIncomingVs;
    private ViewStub mCallVoiceCallVs;
    private Button mCallSwitchHandfreeBtn;
    private Button mCallSwitchVoiceBtn;
    private Button mCallSwitchMuteBtn;
    private Button mCallSwitchCameraBtn;
    private Button mCallSwitchVideoBtn;
    private FrameLayout mCallVideoRootLayout;
    private RelativeLayout mCallVoiceRootLayout;
    private WebView mCallWebView;

    /**
     * Passed to makeCall, to queryCallUser and to CallFloatManager.show.
     */
    private String mCallId;
    /**
     * Holds a CallStatus status value. It selects the layout in showViewStub, the hint text in
     * showCallUser, whether back is blocked in onKeyDown and whether root-layout taps toggle the
     * controls; reset sets it to NO_CALL.
     */
    private int mCallState;
    /**
     * Drawable for the floating window icon; the call layouts set it to the voice or video icon
     * before handing it to CallFloatManager.
     */
    private int mCallIconId = R.drawable.ic_call_video_normal;

    /**
     * Static, so a lock created by one instance is shared by later ones; keepScreenOn and
     * releaseScreenOn both synchronize on mWakeLockSync before touching it.
     */
    private static PowerManager.WakeLock mWakeLock;
    private static final Object mWakeLockSync = new Object();

    /**
     * Message code for the waveform poll that feeds mCallWebView.
     */
    private static final int H_GET_STREAM_MUSIC = 1000;
    /**
     * Carries the waveform poll. Its messages are removed in reset, in hideVoiceCallViewStub and
     * before a restart in showVoiceCallViewStub.
     */
    private Handler mHandler = new MyHandler(this);

    /**
     * Handler subclass whose handleMessage receives the activity as its first argument, so the
     * poll can reach the activity's private fields and methods.
     */
    public static class MyHandler extends WeakHandler<CallActivity> {

        public MyHandler(CallActivity t) {
            super(t);
        }

        @Override
        protected void handleMessage(CallActivity t, Message msg) {
            // Each poll message converts the level from getVolumeDecibel to an int (37.8 becomes
            // 37), pushes it to the page and posts the next poll 2000 ms later. The chain
            // continues only while mCallWebView is set, and removeMessages elsewhere cuts it.
            switch (msg.what) {
                case H_GET_STREAM_MUSIC:
                    int decibel = (int) t.getVolumeDecibel();
                    if (t.mCallWebView != null) {
                        t.updateDecibel(t.mCallWebView, decibel);
                        sendEmptyMessageDelayed(H_GET_STREAM_MUSIC, 2000);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Layout that contains all six ViewStubs the show methods look up.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_call;
    }

    /**
     * Attaches this activity as the click listener of whichever controls are bound. The null
     * checks are needed because each control is bound only after its stub is inflated. The show
     * methods call this again after every inflation so newly bound buttons get the listener;
     * setting the same listener twice simply replaces it.
     */
    @Override
    protected void initListener() {
        super.initListener();
        if (mCallCancelBtn != null) {
            mCallCancelBtn.setOnClickListener(this);
        }
        if (mCallHandUpBtn != null) {
            mCallHandUpBtn.setOnClickListener(this);
        }
        if (mCallHandOnBtn != null) {
            mCallHandOnBtn.setOnClickListener(this);
        }
        if (mCallZoomBtn != null) {
            mCallZoomBtn.setOnClickListener(this);
        }
        if (mCallSwitchVideoBtn != null) {
            mCallSwitchVideoBtn.setOnClickListener(this);
        }
        if (mCallSwitchVoiceBtn != null) {
            mCallSwitchVoiceBtn.setOnClickListener(this);
        }
        if (mCallSwitchHandfreeBtn != null) {
            mCallSwitchHandfreeBtn.setOnClickListener(this);
        }
        if (mCallSwitchMuteBtn != null) {
            mCallSwitchMuteBtn.setOnClickListener(this);
        }
        if (mCallSwitchCameraBtn != null) {
            mCallSwitchCameraBtn.setOnClickListener(this);
        }
        if (mCallVoiceRootLayout != null) {
            mCallVoiceRootLayout.setOnClickListener(this);
        }
        if (mCallVideoRootLayout != null) {
            mCallVideoRootLayout.setOnClickListener(this);
        }
    }

    @Override
    protected void initView() {
        // The intent is read first so that mCallState and mCallId are set. Only the two outgoing
        // states place a call here, and makeCall's second argument chooses video. On a false
        // result the user is told and release closes the screen. Incoming and connected states get
        // their layout later, from onResume.
        getArguments();
        if (mCallState == CallStatus.AUDIO_OUTGOING.status) {
            //开启音频
            boolean resultCode = CubeEngine.getInstance().getCallService().makeCall(mCallId, false);
            if (!resultCode) {
                ToastUtil.showToast(this, "呼叫失败，请稍候再试");
                release();
            }
        } else if (mCallState == CallStatus.VIDEO_OUTGOING.status) {
            //开启视频
            boolean resultCode = CubeEngine.getInstance().getCallService().makeCall(mCallId, true);
            if (!resultCode) {
                ToastUtil.showToast(this, "呼叫失败，请稍候再试");
                release();
            }
        }
    }

    /**
     * 释放资源
     */
    private void release() {
        // Teardown shared by a failed makeCall in initView, onCallFailed and onCallEnded: view and
        // timer state are reset first, then the wake lock is released, then the activity finishes.
        reset();//释放相关资源

        releaseScreenOn();//松开唤醒锁，允许手机自动休眠

        finish();
    }

    /**
     * 还原状态
     */
    private void reset() {
        // With the state set to NO_CALL, showViewStub shows nothing and onKeyDown no longer blocks
        // back. The engine's video views are detached because a View can have only one parent, and
        // showVideoCallViewStub adds them again only when its containers are empty.
        mCallState = CallStatus.NO_CALL.status;
        if (mCallChronometer != null) {
            mCallChronometer.stop();
            mCallChronometer.setVisibility(View.INVISIBLE);
        }
        if (mMyVideoLayout != null) {
            mMyVideoLayout.removeView(mMyVideoView);
        }
        if (mPeerVideoLayout != null) {
            mPeerVideoLayout.removeView(mPeerVideoView);
        }

        //移除获取外放音量长度的消息
        mHandler.removeMessages(H_GET_STREAM_MUSIC);

        //重置悬浮框View
        CallFloatManager.getInstance().reset();
    }

    /**
     * 获取Intent参数
     */
    private void getArguments() {
        // Expects the call_data bundle built by start; getBundleExtra returns null when that extra
        // is missing, so the following getString would throw.
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("call_data");
        mCallId = bundle.getString("call_id");
        mCallState = bundle.getInt("call_state");
    }

    /**
     * 显示ViewStub
     */
    private void showViewStub() {
        // Maps the current state to one layout; NO_CALL or any other value shows nothing. Unlike
        // switchViewStub, it does not hide the other stubs.
        if (mCallState == CallStatus.AUDIO_OUTGOING.status) {
            showVoiceOutgoingViewStub();
        } else if (mCallState == CallStatus.AUDIO_INCOMING.status) {
            showVoiceIncomingViewStub();
        } else if (mCallState == CallStatus.AUDIO_CALL.status) {
            showVoiceCallViewStub();
        } else if (mCallState == CallStatus.VIDEO_OUTGOING.status) {
            showVideoOutgoingViewStub();
        } else if (mCallState == CallStatus.VIDEO_INCOMING.status) {
            showVideoIncomingViewStub();
        } else if (mCallState == CallStatus.VIDEO_CALL.status) {
            showVideoCallViewStub();
        }
    }

    /**
     * 显示视频呼出的ViewStub
     */
    private void showVideoOutgoingViewStub() {
        // The first call inflates the stub and binds its views. A ViewStub can inflate only once,
        // so later calls just make the inflated layout visible again. Both paths then refresh the
        // peer details and the click listeners.
        if (mCallVideoOutgoingVs == null) {
            mCallVideoOutgoingVs = (ViewStub) findViewById(R.id.call_video_outgoing_vs);
            assert mCallVideoOutgoingVs != null;//确保不为null

            // inflate replaces the stub in the hierarchy and returns the inflated root, and the
            // views are looked up within that root.
            View videoOutgoingView = mCallVideoOutgoingVs.inflate();
            mPeerHeadIv = (ImageView) videoOutgoingView.findViewById(R.id.peer_head_iv);
            mPeerNameTv = (TextView) videoOutgoingView.findViewById(R.id.peer_name_tv);
            mCallHintTv = (TextView) videoOutgoingView.findViewById(R.id.call_hint_tv);
            mCallCancelBtn = (Button) videoOutgoingView.findViewById(R.id.call_cancel_btn);
        } else {
            mCallVideoOutgoingVs.setVisibility(View.VISIBLE);
        }

        queryCallUser(mCallId);

        initListener();
    }

    /**
     * 显示视频呼入的ViewStub
     */
    private void showVideoIncomingViewStub() {
        // Same pattern as the outgoing video layout, but with answer and hang-up buttons; it binds
        // mCallWebView but loads no page into it.
        if (mCallVideoIncomingVs == null) {
            mCallVideoIncomingVs = (ViewStub) findViewById(R.id.call_video_incoming_vs);
            assert mCallVideoIncomingVs != null;//确保不为null

            View videoIncomingView = mCallVideoIncomingVs.inflate();
            mPeerHeadIv = (ImageView) videoIncomingView.findViewById(R.id.peer_head_iv);
            mPeerNameTv = (TextView) videoIncomingView.findViewById(R.id.peer_name_tv);
            mCallHintTv = (TextView) videoIncomingView.findViewById(R.id.call_hint_tv);
            mCallHandUpBtn = (Button) videoIncomingView.findViewById(R.id.call_hand_up_btn);
            mCallHandOnBtn = (Button) videoIncomingView.findViewById(R.id.call_hand_on_btn);
            mCallWebView = (WebView) videoIncomingView.findViewById(R.id.call_webview);
        } else {
            mCallVideoIncomingVs.setVisibility(View.VISIBLE);
        }

        queryCallUser(mCallId);

        initListener();
    }

    /**
     * 显示视频通话的ViewStub
     */
    private void showVideoCallViewStub() {
        // Inflates or re-shows the connected video layout, then attaches the engine's local and
        // remote video views and restarts the on-screen timer.
        if (mCallVideoCallVs == null) {
            mCallVideoCallVs = (ViewStub) findViewById(R.id.call_video_vs);
            assert mCallVideoCallVs != null;//确保不为null

            View videoView = mCallVideoCallVs.inflate();
            mCallVideoRootLayout = (FrameLayout) videoView.findViewById(R.id.call_video_root_layout);
            mMyVideoLayout= (LinearLayout) videoView.findViewById(R.id.my_video_layout);
            mPeerVideoLayout = (LinearLayout) videoView.findViewById(R.id.peer_video_layout);
            mCallControlLayout = (LinearLayout) videoView.findViewById(R.id.call_control_layout);
            mCallControlLayout2 = (LinearLayout) videoView.findViewById(R.id.call_control_layout2);
            mCallHandUpBtn = (Button) videoView.findViewById(R.id.call_hand_up_btn);
            mCallSwitchVoiceBtn = (Button
                    ) videoView.findViewById(R.id.call_switch_voice_btn);
            mCallSwitchCameraBtn = (Button
                    ) videoView.findViewById(R.id.call_switch_camera_btn);
            mCallSwitchMuteBtn = (Button
                    ) videoView.findViewById(R.id.call_switch_mute_btn);
            mCallZoomBtn = (Button) videoView.findViewById(R.id.call_zoom_btn);
            mCallChronometer = (Chronometer) videoView.findViewById(R.id.call_chronometer);
        } else {
            mCallVideoCallVs.setVisibility(View.VISIBLE);
        }

        initListener();

        // Looked up again from the video root because the voice call layout may have overwritten
        // this shared field.
        mCallControlLayout = (LinearLayout) mCallVideoRootLayout.findViewById(R.id.call_control_layout);
        // Both control bars are forced visible on every show, which undoes any earlier tap that
        // hid the first one.
        mCallControlLayout.setVisibility(View.VISIBLE);//显示控制布局
        mCallControlLayout2.setVisibility(View.VISIBLE);//显示控制布局

        //获取本地、远程视屏
        mMyVideoView = CubeEngine.getInstance().getCallService().getLocalView();//获取本地（自己的）视频视图
        mPeerVideoView = CubeEngine.getInstance().getCallService().getRemoteView();//获取远程（对方）视频视图
        //添加本地（自己的）的视频视图
        if (mMyVideoLayout.getChildAt(0) == null) {
            mMyVideoLayout.addView(mMyVideoView, 0);
        }
        //添加远程（对方）的视频视图
        if (mPeerVideoLayout.getChildAt(0) == null) {
            mPeerVideoLayout.addView(mPeerVideoView, 0);
        }

        mCallIconId = R.drawable.ic_call_video_normal;

        //显示视频音频通话计时
        CallFloatManager.getInstance().setCallState(mCallState);
        CallFloatManager.getInstance().setCallIcon(mCallIconId);
        // The base is read back from CallFloatManager rather than reset. The timer displays
        // elapsedRealtime minus the base, so a base taken 95 seconds earlier shows 01:35.
        mCallChronometer.setBase(CallFloatManager.getInstance().getChronometerBase());
        mCallChronometer.start();
        mCallChronometer.setVisibility(View.VISIBLE);
    }

    /**
     * 显示语音呼出的ViewStub
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void showVoiceOutgoingViewStub() {
        // Besides binding its views, this layout enables JavaScript and loads the waveform page so
        // that updateDecibel can call into it; no poll is started from this layout.
        if (mCallVoiceOutgoingVs == null) {
            mCallVoiceOutgoingVs = (ViewStub) findViewById(R.id.call_voice_outgoing_vs);
            assert mCallVoiceOutgoingVs != null;//确保不为null

            View voiceOutgoingView = mCallVoiceOutgoingVs.inflate();
            mPeerHeadIv = (ImageView) voiceOutgoingView.findViewById(R.id.peer_head_iv);
            mPeerNameTv = (TextView) voiceOutgoingView.findViewById(R.id.peer_name_tv);
            mCallHintTv = (TextView) voiceOutgoingView.findViewById(R.id.call_hint_tv);
            mCallCancelBtn = (Button) voiceOutgoingView.findViewById(R.id.call_cancel_btn);
            mCallWebView = (WebView) voiceOutgoingView.findViewById(R.id.call_webview);

            mCallWebView.getSettings().setJavaScriptEnabled(true);
            mCallWebView.loadUrl("file:///android_asset/html/wave.html");
        } else {
            mCallVoiceOutgoingVs.setVisibility(View.VISIBLE);
        }

        queryCallUser(mCallId);

        initListener();
    }

    /**
     * 显示语音呼入的ViewStub
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void showVoiceIncomingViewStub() {
        // Same as the outgoing voice layout, with answer and hang-up buttons in place of cancel.
        if (mCallVoiceIncomingVs == null) {
            mCallVoiceIncomingVs = (ViewStub) findViewById(R.id.call_voice_incoming_vs);
            assert mCallVoiceIncomingVs != null;//确保不为null

            View voiceIncomingView = mCallVoiceIncomingVs.inflate();
            mPeerHeadIv = (ImageView) voiceIncomingView.findViewById(R.id.peer_head_iv);
            mPeerNameTv = (TextView) voiceIncomingView.findViewById(R.id.peer_name_tv);
            mCallHintTv = (TextView) voiceIncomingView.findViewById(R.id.call_hint_tv);
            mCallHandUpBtn = (Button) voiceIncomingView.findViewById(R.id.call_hand_up_btn);
            mCallHandOnBtn = (Button) voiceIncomingView.findViewById(R.id.call_hand_on_btn);
            mCallWebView = (WebView) voiceIncomingView.findViewById(R.id.call_webview);

            mCallWebView.getSettings().setJavaScriptEnabled(true);
            mCallWebView.loadUrl("file:///android_asset/html/wave.html");
        } else {
            mCallVoiceIncomingVs.setVisibility(View.VISIBLE);
        }

        queryCallUser(mCallId);

        initListener();
    }

    /**
     * 显示语音通话的ViewStub
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void showVoiceCallViewStub() {
        // Inflates or re-shows the connected voice layout, starts the waveform poll and restarts
        // the timer from CallFloatManager's base, as the video call layout does.
        if (mCallVoiceCallVs == null) {
            mCallVoiceCallVs = (ViewStub) findViewById(R.id.call_voice_vs);
            assert mCallVoiceCallVs != null;//确保不为null

            View voiceCallView = mCallVoiceCallVs.inflate();
            mCallVoiceRootLayout = (RelativeLayout) voiceCallView.findViewById(R.id.call_voice_root_layout);
            mPeerHeadIv = (ImageView) voiceCallView.findViewById(R.id.peer_head_iv);
            mPeerNameTv = (TextView) voiceCallView.findViewById(R.id.peer_name_tv);
            mCallHintTv = (TextView) voiceCallView.findViewById(R.id.call_hint_tv);
            mCallControlLayout = (LinearLayout) voiceCallView.findViewById(R.id.call_control_layout);
            mCallSwitchVideoBtn = (Button
                    ) voiceCallView.findViewById(R.id.call_switch_video_btn);
            mCallZoomBtn = (Button) voiceCallView.findViewById(R.id.call_zoom_btn);
            mCallHandUpBtn = (Button) voiceCallView.findViewById(R.id.call_hand_up_btn);
            mCallSwitchHandfreeBtn = (Button
                    ) voiceCallView.findViewById(R.id.call_switch_handfree_btn);
            mCallSwitchMuteBtn = (Button
                    ) voiceCallView.findViewById(R.id.call_switch_mute_btn);
            mCallChronometer = (Chronometer) voiceCallView.findViewById(R.id.call_chronometer);
            mCallWebView = (WebView) voiceCallView.findViewById(R.id.call_webview);

            mCallWebView.getSettings().setJavaScriptEnabled(true);
            mCallWebView.loadUrl("file:///android_asset/html/wave.html");

            // The level poll is started here on the first inflation of the voice call layout,
            // and restarted by the else branch below when the layout is shown again.
            mHandler.sendEmptyMessage(H_GET_STREAM_MUSIC);
        } else {
            mCallVoiceCallVs.setVisibility(View.VISIBLE);
            // Rebound from the voice root because the video call layout may have overwritten this
            // shared field.
            mCallControlLayout = (LinearLayout) mCallVoiceRootLayout.findViewById(R.id.call_control_layout);
            // Removing pending polls before posting keeps a single chain running. Without this,
            // each re-show would add another self-rescheduling chain and the page would be updated
            // more often.
            mHandler.removeMessages(H_GET_STREAM_MUSIC);
            mHandler.sendEmptyMessage(H_GET_STREAM_MUSIC);
        }

        queryCallUser(mCallId);

        initListener();

        //显示语音通话计时
        mCallIconId = R.drawable.ic_call_voice_normal;
        CallFloatManager.getInstance().setCallState(mCallState);
        CallFloatManager.getInstance().setCallIcon(mCallIconId);
        mCallChronometer.setBase(CallFloatManager.getInstance().getChronometerBase());
        mCallChronometer.start();
        mCallChronometer.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏视频呼出的ViewStub
     */
    private void hideVideoOutgoingViewStub() {
        // A non-null stub field means its layout has been inflated, so GONE hides that inflated
        // layout; layouts that were never shown are skipped.
        if (mCallVideoOutgoingVs != null) {
            mCallVideoOutgoingVs.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏视频呼入的ViewStub
     */
    private void hideVideoIncomingViewStub() {
        if (mCallVideoIncomingVs != null) {
            mCallVideoIncomingVs.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏视频通话的ViewStub
     */
    private void hideVideoCallViewStub() {
        if (mCallVideoCallVs != null) {
            mCallVideoCallVs.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏语音呼出的ViewStub
     */
    private void hideVoiceOutgoingViewStub() {
        if (mCallVoiceOutgoingVs != null) {
            mCallVoiceOutgoingVs.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏语音呼入的ViewStub
     */
    private void hideVoiceIncomingViewStub() {
        if (mCallVoiceIncomingVs != null) {
            mCallVoiceIncomingVs.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏语音通话的ViewStub
     */
    private void hideVoiceCallViewStub() {
        if (mCallVoiceCallVs != null) {
            // Hiding the voice call layout also stops the waveform poll, which only that layout
            // starts.
            mCallVoiceCallVs.setVisibility(View.GONE);

            //移除获取外放音量长度的消息
            mHandler.removeMessages(H_GET_STREAM_MUSIC);
        }
    }

    /**
     * 切换viewStub
     *
     * @param id 视图ID
     */
    private void switchViewStub(int id) {
        // All six layouts are hidden first, so at most one is visible afterwards. Callers set
        // mCallState before calling, because the two call show methods hand it to
        // CallFloatManager. An id outside the six leaves every layout hidden.
        hideVoiceOutgoingViewStub();
        hideVoiceIncomingViewStub();
        hideVoiceCallViewStub();
        hideVideoOutgoingViewStub();
        hideVideoIncomingViewStub();
        hideVideoCallViewStub();

        switch (id) {
            case R.id.call_voice_outgoing_vs:
                showVoiceOutgoingViewStub();
                break;
            case R.id.call_voice_incoming_vs:
                showVoiceIncomingViewStub();
                break;
            case R.id.call_voice_vs:
                showVoiceCallViewStub();
                break;
            case R.id.call_video_outgoing_vs:
                showVideoOutgoingViewStub();
                break;
            case R.id.call_video_incoming_vs:
                showVideoIncomingViewStub();
                break;
            case R.id.call_video_vs:
                showVideoCallViewStub();
                break;
            default:
                break;
        }
    }

    public static void start(Context from, String callId, int callState) {
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity Context, such as a service, start this
        // screen. The bundle keys must match those read by getArguments.
        Intent intent = new Intent(from, CallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        bundle.putString("call_id", callId);
        bundle.putInt("call_state", callState);
        intent.putExtra("call_data", bundle);
        from.startActivity(intent);
    }

    private void queryCallUser(String callId) {
        // Delegates the lookup to the presenter; showCallUser is the view method that fills in the
        // peer avatar, name and hint.
        mPresenter.queryCallUser(callId);
    }

    @Override
    public void showCallUser(UserEntity userEntity) {
        // A null user leaves the views untouched. Only the two incoming states get a custom hint;
        // other states leave the hint unchanged.
        if (userEntity != null) {
            ImageLoader.display(userEntity.face, this, mPeerHeadIv, R.drawable.default_head);
            mPeerNameTv.setText(userEntity.name);
            if (mCallState == CallStatus.AUDIO_INCOMING.status) {
                mCallHintTv.setText(userEntity.name + "想和您语音通话...");
            } else if (mCallState == CallStatus.VIDEO_INCOMING.status) {
                mCallHintTv.setText(userEntity.name + "想和您视频通话...");
            }
        }
    }

    @Override
    public void onCallRinging(Session session) {
        // Only logged; the layout does not change.
        Logger.debug("CallActivity ===> onCallRinging");
    }

    @Override
    public void onCallConnected(Session session) {
        Logger.debug("CallActivity ===> onCallConnected");

        // Registering here as a MediaListener lets onVideoOpen and onVideoClose switch layouts
        // during the call; onPause removes the listener again.
        CubeEngine.getInstance().getMediaService().addMediaListener(this);

        // The session's video flag picks the connected layout. mCallState is updated before
        // switchViewStub so that the show method sees the new state.
        if (session.getVideoEnabled()) {//如果是视频通话

            mCallState = CallStatus.VIDEO_CALL.status;
            switchViewStub(R.id.call_video_vs);

            mCallIconId = R.drawable.ic_call_video_normal;
        } else {//如果是语音通话

            mCallState = CallStatus.AUDIO_CALL.status;
            switchViewStub(R.id.call_voice_vs);

            mCallIconId = R.drawable.ic_call_voice_normal;
        }

        //显示悬浮框
        mCallChronometer.setBase(SystemClock.elapsedRealtime());
        // By this point the timer base has been reset to the connection time, replacing the older
        // base the call layout started from. That base is handed to the floating window together
        // with the icon, id and state.
        CallFloatManager.getInstance().show(this, mCallIconId, mCallId, mCallState, mCallChronometer.getBase());

        //应用运行时，保持屏幕高亮，不锁屏
        keepScreenOn();
    }

    @Override
    public void onCallFailed(Session session, CubeErrorCode errorCode) {
        // Known error codes show a toast and any other code closes silently; in every case release
        // ends the screen.
        Logger.debug("CallActivity ===> onCallFailed，errorCode：" + errorCode);

        if (errorCode == CubeErrorCode.ConnectionFailed) {
            ToastUtil.showToast(this, "连接失败，请稍候再试");
        } else if (errorCode == CubeErrorCode.ICEConnectionFailed) {
            ToastUtil.showToast(this, "连接失败，请稍候再试");
        } else if (errorCode == CubeErrorCode.BusyHere) {
            ToastUtil.showToast(this, "对方占线，请稍候再试");
        } else if (errorCode == CubeErrorCode.RequestTimeout) {
            ToastUtil.showToast(this, "对方不在线，请稍候再试");
        } else if (errorCode == CubeErrorCode.DoNotDisturb) {
            ToastUtil.showToast(this, "对方正忙，请稍候再试");
        } else if (errorCode == CubeErrorCode.RequestTerminated) {
            ToastUtil.showToast(this, "对方不在线，请稍候再试");
        }

        release();//释放相关资源
    }

    @Override
    public void onCallEnded(Session session, CallAction action) {
        // For a non-conference call with a known peer, the direction and action choose both a
        // toast and the text of a chat entry. Conference calls, or a session without a peer, only
        // release.
        Logger.debug("CallActivity ===> onCallEnded，动作：" + action);

        if (session.getCallPeer() != null) {
            if (!session.isConference()) {
                String eventMsg;
                if (session.getCallDirection() == CallDirection.Outgoing && CallAction.CANCEL.equals(action)) {
                    eventMsg = "[对方已拒绝]";

                    ToastUtil.showToast(this, "对方已拒绝");
                } else if (session.getCallDirection() == CallDirection.Incoming && CallAction.CANCEL.equals(action)) {
                    eventMsg = "[对方已取消]";

                    ToastUtil.showToast(this, "对方已取消");
                } else if (session.getCallDirection() == CallDirection.Incoming && CallAction.ANSWER_BY_OTHER.equals(action)) {
                    eventMsg = "[其它终端已接听]";

                    ToastUtil.showToast(this, "其它终端已接听");
                } else if (session.getCallDirection() == CallDirection.Outgoing && CallAction.CANCEL_ACK.equals(action)) {
                    eventMsg = "[已取消]";

                    ToastUtil.showToast(this, "已取消");
                } else if (session.getCallDirection() == CallDirection.Incoming && CallAction.CANCEL_ACK.equals(action)) {
                    eventMsg = "[已拒绝]";

                    ToastUtil.showToast(this, "已拒绝");
                } else if (session.getCallDirection() == CallDirection.Incoming && CallAction.CANCEL_BY_OTHER.equals(action)) {
                    eventMsg = "[其他终端已拒绝]";

                    ToastUtil.showToast(this, "其他终端已拒绝");
                } else if (CallAction.BYE.equals(action) || CallAction.BYE_ACK.equals(action)) {
                    // For BYE the entry includes the timer text, so a 95-second call records
                    // 01:35. The text is read here, before release stops and hides the timer.
                    eventMsg = "[通话已结束：" + mCallChronometer.getText() + "]";

                    ToastUtil.showToast(this, "通话已结束");
                } else {
                    eventMsg = "[通话已结束]";

                    ToastUtil.showToast(this, "通话已结束");
                }

                //如果不是群呼的话，则插入一条通话结束的消息
                String fromId  ;
                String toId ;
                // The entry's sender follows the direction: the peer for incoming calls and the
                // local user from AppSettings for outgoing ones, so both cases land in the same
                // single chat.
                if (session.getCallDirection() == CallDirection.Incoming) {
                    fromId = session.getCallPeer().getCubeId();
                    toId = AppSettings.getUserInfo().cube;
                } else {
                    fromId = AppSettings.getUserInfo().cube;
                    toId = session.getCallPeer().getCubeId();
                }

                TextMessage textMessage = MessageManager.getInstance().buildTextMessage(this, ChatType.SINGLE_CHAT,
                        fromId, toId, eventMsg);

                MessageManager.getInstance().addMessage(this, textMessage, SXMessageStatus.Success);
            }
        }

        // Runs for every ended call, conference or not.
        release();//释放相关资源
    }

    @Override
    public void onInProgress(Session session) {
        // Only logged; the layout does not change.
        Logger.debug("CallActivity ===> onInProgress");
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Root-layout taps toggle the control bar only in the matching connected state. Hang-up,
        // answer and cancel only ask the engine and update the hint; layout changes and teardown
        // follow from onCallConnected or onCallEnded.
        switch (v.getId()) {
            case R.id.call_video_root_layout:
                if (mCallState == CallStatus.VIDEO_CALL.status) {
                    if (mCallControlLayout.getVisibility() == View.VISIBLE) {
                        mCallControlLayout.setVisibility(View.GONE);
                    } else {
                        mCallControlLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.call_voice_root_layout:
                if (mCallState == CallStatus.AUDIO_CALL.status) {
                    if (mCallControlLayout.getVisibility() == View.VISIBLE) {
                        mCallControlLayout.setVisibility(View.GONE);
                    } else {
                        mCallControlLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.call_hand_up_btn:
                //释放
                SoundPlayer.release();
                boolean result = CubeEngine.getInstance().getCallService().terminateCall();
                // A false result leaves the hint and the screen as they are.
                if (result) {
                    mCallHintTv.setText("正在挂断...");
                }
                break;
            case R.id.call_hand_on_btn:
                //释放
                SoundPlayer.release();
                boolean result1 = CubeEngine.getInstance().getCallService().answerCall();
                if (result1) {
                    mCallHintTv.setText("正在接听...");
                }
                break;
            case R.id.call_cancel_btn:
                boolean result2 = CubeEngine.getInstance().getCallService().terminateCall();
                if (result2) {
                    mCallHintTv.setText("正在取消...");
                }
                break;
            case R.id.call_zoom_btn:
                // Calls onBackPressed directly, so the KEYCODE_BACK block in onKeyDown does not
                // apply to this button.
                onBackPressed();
                break;
            case R.id.call_switch_handfree_btn:
                // The button's selected state tracks the speaker: selected means the speaker is
                // on.
                if (CubeEngine.getInstance().getMediaService().isSpeakerEnabled()) {
                    CubeEngine.getInstance().getMediaService().setSpeakerEnabled(false);
                    mCallSwitchHandfreeBtn.setSelected(false);
                } else {
                    CubeEngine.getInstance().getMediaService().setSpeakerEnabled(true);
                    mCallSwitchHandfreeBtn.setSelected(true);
                }
                break;
            case R.id.call_switch_mute_btn:
                MediaService mediaService = CubeEngine.getInstance().getMediaService();
                // Here the selected state is inverted: selected means audio is disabled.
                if (mediaService.isAudioEnabled()) {
                    mediaService.setAudioEnabled(false);
                    mCallSwitchMuteBtn.setSelected(true);
                } else {
                    mediaService.setAudioEnabled(true);
                    mCallSwitchMuteBtn.setSelected(false);
                }
                break;
            case R.id.call_switch_voice_btn:
                // Acts only while video is on. mCallState and the layout change before video is
                // turned off, and the null check skips everything when no media service is
                // returned.
                MediaService mediaService1 = CubeEngine.getInstance().getMediaService();
                if (mediaService1 != null) {
                    if (mediaService1.isVideoEnabled()) {
                        mCallState = CallStatus.AUDIO_CALL.status;
                        switchViewStub(R.id.call_voice_vs);

                        mediaService1.setVideoEnabled(false);//关闭视频
                    }
                }
                break;
            case R.id.call_switch_video_btn:
                // Mirror of the voice switch: acts only while video is off, and switches to the
                // video layout before enabling video.
                MediaService mediaService2 = CubeEngine.getInstance().getMediaService();
                if (mediaService2 != null) {
                    if (!mediaService2.isVideoEnabled()) {
                        mCallState = CallStatus.VIDEO_CALL.status;
                        switchViewStub(R.id.call_video_vs);

                        mediaService2.setVideoEnabled(true);//开启视频
                    }
                }
                break;
            case R.id.call_switch_camera_btn:
                MediaService mediaService3 = CubeEngine.getInstance().getMediaService();
                if (mediaService3 != null) {
                    mediaService3.switchCamera();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In the four ringing states back is consumed, so the screen can be left only through its
        // buttons; connected and idle states fall through to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mCallState == CallStatus.AUDIO_OUTGOING.status ||//如果当前是语音呼出
                        mCallState == CallStatus.VIDEO_OUTGOING.status ||//如果当前是视频呼出
                        mCallState == CallStatus.AUDIO_INCOMING.status ||//如果当前是语音呼入
                        mCallState == CallStatus.VIDEO_INCOMING.status) {//如果当前是视频呼入
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 保持屏幕高亮
     */
    private void keepScreenOn() {
        // Creates the static lock once, tagged with the class name. ACQUIRE_CAUSES_WAKEUP turns
        // the screen on when the lock is acquired, and SCREEN_BRIGHT keeps it bright while held.
        synchronized (mWakeLockSync) {
            if (mWakeLock == null) {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP, this.getClass().toString());
            }
            // Wake locks are reference counted by default, so each acquire here needs one release
            // from releaseScreenOn. It is acquired only when not already held.
            if (!mWakeLock.isHeld()) {
                mWakeLock.acquire();
            }
        }
    }

    /**
     * 取消限制屏幕常亮，结束通话后需要调用改函数允许手机自动休眠
     */
    private void releaseScreenOn() {
        // The isHeld check matters because releasing a reference-counted lock that is not held
        // throws. onPause, release and repeated calls can all reach this method.
        synchronized (mWakeLockSync) {
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
    }

    @Override
    protected void onResume() {
        // The order is: resume the floating window, register for media events, rebuild the layout
        // for the saved state, and hold the screen only in a connected state. Because showViewStub
        // runs on every resume, the current layout is shown again after any pause.
        super.onResume();

        CallFloatManager.getInstance().resume();
        CubeEngine.getInstance().getMediaService().addMediaListener(this);

        showViewStub();

        if (mCallState == CallStatus.AUDIO_CALL.status || mCallState == CallStatus.VIDEO_CALL.status) {
            keepScreenOn();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        CallFloatManager.getInstance().pause();
        // The media listener added in onCallConnected and onResume is removed here, and the wake
        // lock is released while the screen is not in front.
        CubeEngine.getInstance().getMediaService().removeMediaListener(this);
        releaseScreenOn();
    }

    @Override
    public void onVideoClose() {
        // Called when video is closed during the call: shows a toast and moves to the voice
        // layout, setting mCallState before the switch.
        ToastUtil.showToast(this, "您已切换到语音通话");

        mCallState = CallStatus.AUDIO_CALL.status;
        switchViewStub(R.id.call_voice_vs);
    }

    @Override
    public void onVideoOpen() {
        // Mirror of onVideoClose, without a toast.
        mCallState = CallStatus.VIDEO_CALL.status;
        switchViewStub(R.id.call_video_vs);
    }

    /**
     * These MediaListener reports have empty bodies, so quality and frame-rate data are not shown
     * on this screen.
     */
    @Override
    public void onMediaQuality(MediaQuality quality) {

    }

    @Override
    public void onFrameRateWarning(MediaService mediaService, int sid, int fps, int skip) {
    }

    @Override
    public void onFrameRateRecovering(MediaService mediaService, int sid, int fps, int skip) {
    }

    @Override
    public void onRemoteVideoFPS(MediaService mediaService, int sid, int fps, int width, int height) {
    }

    /**
     * 获取用于波形显示的声音大小（0~60之间的随机值）
     */
    private double getVolumeDecibel() {
        // Returns a random level in [0, 60); the handler's int cast turns it into 0 to 59.
        AudioManager audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
        audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return 60 * Math.random();
    }

    /**
     * 更新声音大小
     */
    private void updateDecibel(WebView webView, int decibel) {
        // Calls the page's updateDecibel through a javascript: URL, passing the level as a quoted
        // string, so 42 becomes javascript:window.updateDecibel('42'). This needs JavaScript
        // enabled and wave.html loaded, as the voice layouts set up.
        webView.loadUrl("javascript:window.updateDecibel('" + decibel + "')");
    }
}
