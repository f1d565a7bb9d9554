/*
 * Updates one chat row as an incoming file message downloads: each progress callback shows the
 * progress text, and completion hides it and fills the row according to the message subtype.
 * Images and videos get a picture, and voice clips get a click-to-play handler. Whiteboard and
 * other file messages get a clickable container and a received label. Some completed files are
 * recorded in FileDiskRepository. The listener then removes itself from its view model, keyed by
 * the view model's serial number.
 */
package com.garsavan.app.ui.chat.listener;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralverel.tools.image.ImageLoader;
import com.ralverel.tools.recycler.adapter.CommonViewHolder;
import com.ralverel.tools.util.Logger;
import com.garsavan.app.R;
import com.garsavan.app.data.model.viewmodel.message.FileMessageViewModel;
import com.garsavan.app.data.repository.FileDiskRepository;
import com.garsavan.app.service.listener.DownloadListener;
import com.garsavan.app.session.ImageUtils;

import cube.service.message.FileMessage;
import cube.service.message.ImageMessage;
import cube.service.message.VideoClipMessage;
import cube.service.message.VoiceClipMessage;
import cube.service.message.WhiteboardMessage;

import java.io.File;
import java.text.NumberFormat;

/**
 * Tied to a single view holder and view model pair; the progress text view is looked up once in
 * the constructor and reused by both callbacks.
 */
public class FileMessageReceiveListener implements DownloadListener {
    private CommonViewHolder holder;
    private FileMessageViewModel fileMessageViewModel;
    private Context context;
    private TextView progressTv;

    public FileMessageReceiveListener(Context context, FileMessageViewModel fileMessageViewModel, CommonViewHolder holder) {
        this.context = context;
        this.fileMessageViewModel = fileMessageViewModel;
        this.holder = holder;
        progressTv = (TextView) holder.findView(R.id.progress_tv);
    }

    /**
     * Hides the progress text first for every message type, then branches on the concrete subtype;
     * the subtype checks must come before the generic else branch, which handles any other
     * FileMessage.
     */
    @Override
    public void onDownloadCompleted(FileMessage message) {
        Logger.log("文件消息接收完成");
        progressTv.setVisibility(View.GONE);
        if (message instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage) message;
            Logger.log("图片消息：" + imageMessage.toJSON().toString());
            ImageView chatContentIv = (ImageView) holder.findView(R.id.chat_content_iv);
            File imageFile = imageMessage.getFile();
            File thumbFile = imageMessage.getThumbFile() ;

            // The local thumbnail is preferred over the full image, and both are drawn at the
            // message's own width and height. If neither file exists on disk, the image view is
            // left as it was.
            if(thumbFile!=null  && thumbFile.exists()){
                String path = thumbFile.getAbsolutePath();
                ImageUtils.loadImage(context, chatContentIv, path, imageMessage.getWidth(), imageMessage.getHeight());

            }else if (imageFile != null && imageFile.exists()) {
                String path = imageFile.getAbsolutePath();

                ImageUtils.loadImage(context, chatContentIv, path, imageMessage.getWidth(), imageMessage.getHeight());

                // Only the full-image branch registers the message with the disk repository; when
                // a thumbnail was used, nothing is added here.
                FileDiskRepository.getInstance().add(message);
            }
        } else if (message instanceof VoiceClipMessage) {//语音消息
            VoiceClipMessage voiceClipMessage = (VoiceClipMessage) message;
            ImageView chatContentIv = (ImageView) holder.findView(R.id.chat_content_iv);
            File file = voiceClipMessage.getFile();

            // Playback is wired only when the downloaded voice file exists, so a missing file
            // leaves the icon without a click handler.
            if (file != null && file.exists()) {
                chatContentIv.setClickable(true);
                chatContentIv.setOnClickListener(new VoicePlayClickListener(context, file.getAbsolutePath(), chatContentIv, true));
            }
        } else if (message instanceof VideoClipMessage) {//视频消息图片
            VideoClipMessage videoClipMessage = (VideoClipMessage) message;
            ImageView chatContentIv = (ImageView) holder.findView(R.id.chat_content_iv);
            File videoFile = videoClipMessage.getFile();
            File thumbFile = videoClipMessage.getThumbFile();

            // A stored thumbnail is displayed through ImageLoader with the default image as
            // placeholder. Failing that, a small MICRO_KIND frame is generated from the video file
            // itself.
            if (thumbFile != null && thumbFile.exists()) {
                ImageLoader.display(thumbFile, context, chatContentIv, R.drawable.default_image, false);
            } else if (videoFile != null && videoFile.exists()) {
                String filePath = videoFile.getAbsolutePath();
                Bitmap bitmap = ImageUtils.createVideoThumbnail(filePath, videoClipMessage.getWidth(), videoClipMessage.getHeight(),
                        MediaStore.Images.Thumbnails.MICRO_KIND);
                // A null bitmap from thumbnail creation leaves whatever the image view already
                // showed.
                if (bitmap != null) chatContentIv.setImageBitmap(bitmap);
            }
        } else if(message instanceof WhiteboardMessage){
            WhiteboardMessage whiteboardMessage = (WhiteboardMessage) message;
            LinearLayout fileContainerLayout = (LinearLayout) holder.findView(R.id.file_container_layout);
            fileContainerLayout.setClickable(true);
            TextView fileStatusTv = (TextView) holder.findView(R.id.file_status_tv);
            fileStatusTv.setText(context.getString(R.string.message_received));
            fileStatusTv.setVisibility(View.VISIBLE);
        } else {
            LinearLayout fileContainerLayout = (LinearLayout) holder.findView(R.id.file_container_layout);
            fileContainerLayout.setClickable(true);
            TextView fileStatusTv = (TextView) holder.findView(R.id.file_status_tv);
            fileStatusTv.setText(context.getString(R.string.message_received));
            fileStatusTv.setVisibility(View.VISIBLE);

            FileDiskRepository.getInstance().add(message);
        }

        //删除文件消息下载监听
        fileMessageViewModel.removeFileMessageDownloadListener(fileMessageViewModel.getSerialNumber());
    }

    /**
     * Makes the progress text visible on every progress call, because only completion hides it
     * again.
     */
    @Override
    public void onDownloading(FileMessage message, long finish, long total) {
        Logger.log("文件消息正在接收：" + finish);
        progressTv.setVisibility(View.VISIBLE);
        double computeCount = Double.longBitsToDouble(finish) / Double.longBitsToDouble(total); //完成了百分比
        progressTv.setText(NumberFormat.getPercentInstance().format(computeCount));
    }
}
