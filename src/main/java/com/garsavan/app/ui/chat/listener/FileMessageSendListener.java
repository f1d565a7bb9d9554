/*
 * Tracks the upload of an outgoing file message for one chat row. While uploading, a voice clip
 * shows only the progress bar, and every other type shows percentage text instead. On completion
 * both indicators are hidden. The listener then unregisters itself from its view model by serial
 * number.
 */
package com.garsavan.app.ui.chat.listener;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralverel.tools.recycler.adapter.CommonViewHolder;
import com.ralverel.tools.util.Logger;
import com.garsavan.app.R;
import com.garsavan.app.data.model.viewmodel.message.FileMessageViewModel;
import com.garsavan.app.service.listener.UploadListener;

import cube.service.message.FileMessage;
import cube.service.message.ImageMessage;
import cube.service.message.VideoClipMessage;
import cube.service.message.VoiceClipMessage;
import cube.service.message.WhiteboardMessage;

import java.text.NumberFormat;

/**
 * Both progress views are found once from the holder in the constructor, so they stay bound to
 * that row.
 */
public class FileMessageSendListener implements UploadListener {
    private CommonViewHolder holder;
    private FileMessageViewModel fileMessageViewModel;
    private Context context;
    private TextView progressTv;
    private ProgressBar progressBar;

    public FileMessageSendListener(Context context, FileMessageViewModel fileMessageViewModel, CommonViewHolder holder) {
        this.context = context;
        this.fileMessageViewModel = fileMessageViewModel;
        this.holder = holder;
        this.progressTv = (TextView) holder.findView(R.id.progress_tv);
        this.progressBar = (ProgressBar) holder.findView(R.id.progress_bar);
    }

    /**
     * Hides both indicators regardless of message type before removing this listener.
     */
    @Override
    public void onUploadCompleted(FileMessage message) {
        Logger.log("文件消息发送完成");
        progressTv.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        if (message instanceof ImageMessage) {

        } else if (message instanceof VoiceClipMessage) {//语音消息

        } else if (message instanceof VideoClipMessage) {//视频消息

        } else if (message instanceof WhiteboardMessage) {

        } else {

        }

        //删除文件消息上传监听
        fileMessageViewModel.removeFileMessageUploadListener(fileMessageViewModel.getSerialNumber());
    }

    @Override
    public void onUploading(FileMessage message, long finish , long total) {
        Logger.log("文件消息正在发送：" + finish);
        // Voice clips swap to the progress bar on each callback and skip the text update; other
        // types hide the bar and show the percentage text.
        if(message instanceof VoiceClipMessage){
            progressTv.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }else {
            progressTv.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            double computeCount = Double.longBitsToDouble(finish) / Double.longBitsToDouble(total);
            progressTv.setText(NumberFormat.getPercentInstance().format(computeCount));
        }
    }
}
