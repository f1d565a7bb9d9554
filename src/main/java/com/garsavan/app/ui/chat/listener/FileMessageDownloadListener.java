/*
 * Updates one chat message row as a file, image, video clip or whiteboard message downloads. The
 * constructor caches the progress text view taken from the holder. onProgress writes a percentage
 * into that view, and onCompleted or onFail hide it again. onCompleted then branches on the
 * message type. File and whiteboard rows get a clickable container and a received status, image
 * rows load the thumbnail or else the full file, and video rows load a thumbnail or build one from
 * the clip. Each of these branches then passes the message to g.a().c.
 */
package com.garsavan.app.ui.chat.listener;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralverel.tools.c.a.b_2;
import com.garsavan.app.R;
import com.garsavan.app.a.e;
import com.garsavan.app.a.g;
import com.garsavan.app.c.f;

import cube.service.CubeErrorCode;
import cube.service.message.FileMessage;
import cube.service.message.FileTransferListener;
import cube.service.message.ImageMessage;
import cube.service.message.MessageType;
import cube.service.message.VideoClipMessage;
import cube.service.message.WhiteboardMessage;

public class FileMessageDownloadListener implements FileTransferListener {
    private TextView progressTv;
    private Context context;
    private b_2 holder;

    public FileMessageDownloadListener(Context context, b_2 holder) {
        this.context = context;
        this.holder = holder;
        // Looked up once in the constructor, so every callback reuses the same progress view
        // instead of querying the holder again.
        progressTv = holder.a(R.id.progress_tv);
    }

    @Override
    public void onCompleted(FileMessage fileMessage) {
        // Hidden before branching, so message types not matched below still lose the progress
        // text.
        progressTv.setVisibility(View.INVISIBLE);

        if (fileMessage.getType() == MessageType.File) {
            //文件类型的消息，设置文件状态
            LinearLayout fileLayout = holder.a(R.id.file_container_layout);
            fileLayout.setClickable(true);
            TextView fileStateTv = holder.a(R.id.file_status_tv);
            fileStateTv.setText(context.getString(R.string.message_received));
            fileStateTv.setVisibility(View.VISIBLE);

            g.a().c(context, fileMessage);

            // The returned object is subscribed with no callbacks, so its result and any error are
            // not observed here.
            e.a().a(context, fileMessage).subscribe();
        } else if (fileMessage.getType() == MessageType.Image) {
            //图片类型
            ImageMessage imgMsg = (ImageMessage) fileMessage;

            ImageView imageView = holder.a(R.id.chat_content_iv);
            // Made clickable whether or not either file below exists, so the picture can be tapped
            // even when nothing was loaded into it.
            imageView.setClickable(true);

            // The thumbnail is preferred over the original. Each is checked for null and for
            // existence on disk, so a missing file falls through to the next choice or to no image
            // at all.
            if (imgMsg.getThumbFile() != null && imgMsg.getThumbFile().exists()) {
                //加载缩略图
                String imagePath = imgMsg.getThumbFile().getAbsolutePath();
                f.a(context, imageView, imagePath);

            } else if (imgMsg.getFile() != null && imgMsg.getFile().exists()) {

                //加载原图
                String imagePath = imgMsg.getFile().getAbsolutePath();
                f.a(context, imageView, imagePath);
            }

            g.a().c(context, imgMsg);
        } else if (fileMessage.getType() == MessageType.VideoClip) {
            // 视频类型
            VideoClipMessage vcMsg = (VideoClipMessage) fileMessage;
            ImageView imageView = holder.a(R.id.chat_content_iv);

            // Same preference order as for images, but when only the clip exists a bitmap is
            // generated from it rather than loading a path.
            if (vcMsg.getThumbFile() != null && vcMsg.getThumbFile().exists()) {
                //加载缩略图
                f.a(context, imageView, vcMsg.getThumbFile().getPath());

            } else if (vcMsg.getFile() != null && vcMsg.getFile().exists()) {
                //从视频文件生成缩略图
                Bitmap bitmap = f.a(vcMsg.getFile().getAbsolutePath(), 0, 0, 3);
                // A null result leaves whatever the image view already showed.
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }

            g.a().c(context, vcMsg);

        } else if (fileMessage.getType() == MessageType.Whiteboard) {
            //白板类型的消息
            WhiteboardMessage whiteboardMsg = (WhiteboardMessage) fileMessage;

            //设置文件状态
            LinearLayout fileLayout = holder.a(R.id.file_container_layout);
            fileLayout.setClickable(true);
            TextView fileStateTv = holder.a(R.id.file_status_tv);
            fileStateTv.setText(context.getString(R.string.message_received));
            fileStateTv.setVisibility(View.VISIBLE);

            g.a().c(context, whiteboardMsg);
        }
    }

    @Override
    public void onFail(CubeErrorCode cubeErrorCode) {
        // Only the progress text is hidden on failure; unlike onCompleted, no container is made
        // clickable and no status text is set.
        progressTv.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onProgress(FileMessage fileMessage, long current, long total) {
        // Equal counts give 100 directly; otherwise the ratio is floored, so 512 of 2048 bytes
        // shows 25% and 2047 of 2048 shows 99% rather than rounding up.
        int progress = (current == total) ? 100 : (int) Math.floor(((double) current) / total * 100);
        progressTv.setText(progress + "%");
        progressTv.setVisibility(View.VISIBLE);
    }
}
