/*
 * A press-and-hold voice recording control whose touches on the inflated button drive a
 * three-state machine: normal, recording and cancel. Each state updates the hint text, steers the
 * RecordDialogManager overlay and starts, stops or discards a CubeEngine voice clip. Pressing
 * starts recording. Dragging outside the button switches to cancel, and dragging back inside
 * resumes recording. Releasing either hands the finished VoiceClipMessage to the
 * OnRecordStateListener or discards it, then resets to normal. The layout is also the clip's
 * VoiceRecordListener, using it only to log volume and to toast when a clip is too short.
 */
package com.garsavan.app.widget.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralverel.tools.util.Logger;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;

import cube.service.CubeEngine;
import cube.service.CubeError;
import cube.service.CubeErrorCode;
import cube.service.media.VoiceRecordListener;
import cube.service.message.VoiceClipMessage;

import java.io.File;

/**
 * 聊天语音录制布局
 */
public class ChatVoiceLayout extends RelativeLayout implements View.OnTouchListener, VoiceRecordListener {
    /**
     * 正常状态
     */
    private static final int STATE_NORMAL = 1;
    /**
     * 录音状态
     */
    private static final int STATE_RECODING = 2;
    /**
     * 取消录音状态
     */
    private static final int STATE_CANCEL = 3;
    private Context mContext;
    private ImageButton mPressedToSpeakBtn;
    private TextView mPressedToSpeakHintTv;
    /**
     * Starts at STATE_NORMAL and is written only through changeRecordState and reset. onTouch
     * reads it to choose between finishing, discarding or doing nothing on release.
     */
    private int mCurrentState = STATE_NORMAL;
    /**
     * Created once in init, but the manager builds a new dialog on every ACTION_DOWN.
     */
    private RecordDialogManager mRecordDialogManager;

    private OnRecordStateListener mOnRecordStateListener;

    public ChatVoiceLayout(Context context) {
        super(context);
        init(context);
    }

    public ChatVoiceLayout(Context context, AttributeSet attrs) {
        super(context,attrs);
        init(context);
    }

    public ChatVoiceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        init(context);
    }

    private void init(Context context){
        this.mContext = context;

        // Inflating with this as the root attaches the layout's views to this RelativeLayout,
        // which is why initView can find the button inside it.
        View view = LayoutInflater.from(context).inflate(R.layout.chat_function_voice, this);
        initView(view);

        mRecordDialogManager = new RecordDialogManager(context);
    }

    private void initView(View view){
        mPressedToSpeakHintTv = (TextView) view.findViewById(R.id.chat_pressed_to_speak_hint_tv);
        mPressedToSpeakBtn = (ImageButton) view.findViewById(R.id.chat_pressed_to_speak_btn);
        // Routing the button's touches here means event coordinates in onTouch are relative to the
        // button, not to this layout.
        mPressedToSpeakBtn.setOnTouchListener(this);
    }

    /**
     * 重置录音状态
     */
    private void reset() {
        mCurrentState = STATE_NORMAL;
        changeRecordState(STATE_NORMAL);
    }

    /**
     * 判断是否是取消录音
     * @param x
     * @param y
     * @return
     */
    private boolean isCancelRecord(int x, int y) {
        // The bounds are inclusive and measured from the button's own origin. On a 200x100 button,
        // (50, -10) counts as cancel, while (200, 100) still counts as inside.
        if (x < 0 || x > mPressedToSpeakBtn.getWidth() || y < 0 || y > mPressedToSpeakBtn.getHeight()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While a call is active every touch outside a recording is consumed here, so no recording starts.
        if (mCurrentState == STATE_NORMAL && CubeEngine.getInstance().getSession().isCalling()) {
            ToastUtil.showToast(mContext, mContext.getString(R.string.in_calling_tips));
            return true;
        }

        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                changeRecordState(STATE_RECODING);
                // A fresh dialog is built on every press. showRecordingDialog then starts its
                // progress bar. This layout is passed as the recording listener, so failures come
                // back to onVoiceRecordFailed.
                mRecordDialogManager.createDialog();
                mRecordDialogManager.showRecordingDialog();
                CubeEngine.getInstance().getMediaService().startVoiceClipRecording(this);
                break;
            case MotionEvent.ACTION_MOVE:
                // Bounds are re-checked on every move, so the user can slide out to cancel and
                // back in to resume. Each inside move calls showRecordingDialog again, which
                // restarts the progress bar's start call.
                if (isCancelRecord(x, y)) {
                    changeRecordState(STATE_CANCEL);
                    mRecordDialogManager.showCancelDialog();
                } else {
                    mRecordDialogManager.showRecordingDialog();
                    changeRecordState(STATE_RECODING);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Finishing happens only from the recording state. If stopVoiceClipRecording
                // returns null or no listener is set, the clip is stopped but delivered nowhere.
                if (mCurrentState == STATE_RECODING) {
                    // 录音完毕
                    mRecordDialogManager.dismissDialog();

                    VoiceClipMessage message = CubeEngine.getInstance().getMediaService().stopVoiceClipRecording();
                    if (message != null && mOnRecordStateListener != null) {
                        mOnRecordStateListener.onRecordFinish(message);
                    }
                } else if (mCurrentState == STATE_CANCEL) {
                    // 取消录音
                    CubeEngine.getInstance().getMediaService().discardVoiceClipRecording();
                    mRecordDialogManager.dismissDialog();
                }
                // reset runs after either branch, and also when the state was already normal, so
                // the hint always returns to the press prompt.
                reset();// 恢复标志位
                break;
            case MotionEvent.ACTION_CANCEL:
                // When the system takes the gesture away, any active or cancelling recording is
                // discarded rather than sent.
                if (mCurrentState != STATE_NORMAL) {
                    CubeEngine.getInstance().getMediaService().discardVoiceClipRecording();
                    mRecordDialogManager.dismissDialog();
                }
                reset();
                break;
        }
        // Returning false lets the button's own touch handling run after this listener.
        return false;
    }

    /**
     * 修改录音状态
     * @param state
     */
    private void changeRecordState(int state) {
        // Only the assignment is guarded. The switch runs regardless, so passing the current state
        // still rewrites the hint text.
        if (mCurrentState != state) {
            mCurrentState = state;
        }

        switch (mCurrentState) {
            case STATE_NORMAL:
                //正常状态
                mPressedToSpeakHintTv.setText(R.string.pressed_to_speak);
                break;
            case STATE_RECODING:
                //录音状态
                mPressedToSpeakHintTv.setText(R.string.release_to_speak);
                break;
            case STATE_CANCEL:
                //取消录音状态
                mPressedToSpeakHintTv.setText(R.string.release_to_cancel);
                break;
        }

    }

    @Override
    public void onVoiceRecordStart() {

    }

    @Override
    public void onVoiceRecordStop(File file, int duration) {

    }

    @Override
    public void onDiscardVoiceRecord() {

    }

    @Override
    public void onVoiceVolumeChange(int volume) {
        // The volume is only logged. It is never forwarded to
        // RecordDialogManager.updateVolumeLevel.
        Logger.log("fldy","onVoiceVolumeChange"+volume);
    }

    @Override
    public void onVoiceRecordFailed(CubeError error) {
        Logger.log("fldy","onVoiceRecordFailed"+error.code+" "+error.desc);
        // Only the too-short error reaches the user, and every other failure is just logged. The
        // touch state is left as it is.
        if (CubeErrorCode.convert(error.code) == CubeErrorCode.VoiceClipTooShort) {
            ToastUtil.showToast(mContext, mContext.getString(R.string.record_too_short));
        }
    }

    public interface OnRecordStateListener{
        /**
         * 录音完成
         * @param message
         */
        void onRecordFinish(VoiceClipMessage message);
    }

    /**
     * Without a listener, a finished clip is still stopped but never delivered.
     */
    public void setOnRecordStateListener(OnRecordStateListener listener) {
        mOnRecordStateListener = listener;
    }
}
