/*
 * Owns the floating dialog shown during a voice recording. createDialog builds and shows a new
 * Dialog and wires its progress bar back to this manager. The show methods and updateVolumeLevel
 * restyle the icon and label only while that dialog is showing. dismissDialog tears the dialog
 * down, and the progress bar's completion callback also leads there through onComplete.
 */
package com.garsavan.app.widget.chat;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsavan.app.R;
import com.garsavan.app.widget.CustomProgressBar;

public class RecordDialogManager implements CustomProgressBar.ProgressListener{
    private Context mContext;
    /**
     * Null before createDialog and after dismissDialog. Every display method checks it together
     * with isShowing, so calls in either state do nothing.
     */
    private Dialog mDialog;

    private ImageView mRecorderIcon;
    private TextView mRecorderLabel;
    private CustomProgressBar mRecorderProgressBar;

    public RecordDialogManager(Context context){
        this.mContext = context;
    }

    /**
     * 创建录音对话框
     */
    public void createDialog(){
        // Each call builds a new Dialog and re-binds the three view fields to its freshly inflated
        // content.
        mDialog = new Dialog(mContext, R.style.ChatRecordingDialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_chat_recorder, null);
        mDialog.setContentView(view);

        mRecorderIcon = (ImageView) view.findViewById(R.id.recording_mic_img);
        mRecorderLabel = (TextView) view.findViewById(R.id.recording_hint);
        mRecorderProgressBar = (CustomProgressBar) view.findViewById(R.id.recording_progress_bar);
        // Registering this manager as the listener is what lets onComplete dismiss the dialog when
        // the bar finishes.
        mRecorderProgressBar.setProgressListener(this);

        mDialog.show();
    }

    public void dismissDialog(){
        // The guard makes repeated dismiss calls harmless. The progress bar is reset only when a
        // showing dialog was actually dismissed.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
            mRecorderProgressBar.reset();
        }
    }

    public void showRecordingDialog(){
        if (mDialog != null && mDialog.isShowing()) {
            mRecorderIcon.setVisibility(View.VISIBLE);
            mRecorderLabel.setVisibility(View.VISIBLE);
            mRecorderIcon.setImageResource(R.drawable.record_icon);
            mRecorderLabel.setText(R.string.move_up_to_cancel);
            mRecorderLabel.setBackgroundResource(R.drawable.shape_record_text_hint_bg1);
            // start runs on every recording-state display, including repeated calls from move
            // events.
            mRecorderProgressBar.start();
        }
    }

    public void showCancelDialog(){
        if (mDialog != null && mDialog.isShowing()) {
            mRecorderIcon.setVisibility(View.VISIBLE);
            mRecorderLabel.setVisibility(View.VISIBLE);
            mRecorderIcon.setImageResource(R.drawable.record_icon_up);
            mRecorderLabel.setText(R.string.release_to_cancel);
            mRecorderLabel.setBackgroundResource(R.drawable.shape_record_text_hint_bg2);
        }
    }

    public void showTooShortDialog(){
        if (mDialog != null && mDialog.isShowing()) {
            mRecorderIcon.setVisibility(View.VISIBLE);
            mRecorderLabel.setVisibility(View.VISIBLE);
            mRecorderIcon.setImageResource(R.drawable.record_icon);
            mRecorderLabel.setText(R.string.recording_too_short);
            mRecorderLabel.setBackgroundResource(R.drawable.shape_record_text_hint_bg1);
        }
    }

    /**
     * 更新声音大小
     * @param level
     */
    public void updateVolumeLevel(int level){
        if (mDialog != null && mDialog.isShowing()) {
            // The drawable is looked up by name in the app package, so level 3 resolves "volume3".
            // getIdentifier returns 0 when no drawable of that name exists.
            int imageResId = mContext.getResources().getIdentifier("volume" + level, "drawable", mContext.getPackageName());
            mRecorderIcon.setImageResource(imageResId);
        }
    }

    @Override
    public void onComplete() {
        dismissDialog();
    }
}
