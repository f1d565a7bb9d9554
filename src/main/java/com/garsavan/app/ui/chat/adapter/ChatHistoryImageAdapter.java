/*
 * Shows the image messages of one chat as a grid of square cells, a third of a width each. getView
 * recycles cells through a ViewHolder, and handleImageMessage binds each one. It loads the
 * thumbnail, or else the full file, or otherwise requests a download; a
 * FileMessageDownloadListener then shows a progress wheel and loads the picture when the download
 * is done. Each holder records the message it currently shows, so a finished download draws only
 * into a cell still bound to that message. Tapping an image opens PreviewMessageImageActivity for
 * the same chat at that message's send timestamp.
 */
package com.garsavan.app.ui.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.ralverel.tools.a.b_2;
import com.ralverel.tools.d.f;
import com.ralverel.tools.d.n;
import com.garsavan.app.R;
import com.garsavan.app.a.e;
import com.garsavan.app.a.g;
import com.garsavan.app.ui.preview.PreviewMessageImageActivity;

import cube.service.CubeEngine;
import cube.service.CubeErrorCode;
import cube.service.message.FileMessage;
import cube.service.message.FileTransferListener;
import cube.service.message.ImageMessage;
import cube.service.message.MessageEntity;
import cube.service.message.MessageType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatHistoryImageAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Cell size in pixels, computed once in the constructor; height equals width, so cells are
     * square.
     */
    private int width;
    private int height;

    /**
     * Identify the chat and are only passed on to the preview screen.
     */
    private String chatCube;
    private int chatType;

    private List<MessageEntity> messageEntityList = new ArrayList<>();//消息列表

    private class ViewHolder {
        /**
         * The message currently bound to this cell. Recycling replaces it, and the download
         * listener compares against it to detect reused cells.
         */
        MessageEntity item;
        ImageView imageView;
        ProgressWheel progressBar;
    }

    public ChatHistoryImageAdapter(Context context, String chatCube, int chatType) {
        this.context = context;
        this.chatCube = chatCube;
        this.chatType = chatType;

        inflater = LayoutInflater.from(context);
        // One third of n.a(context) minus f.a(context, 16.0F), truncated by integer division. For
        // example, 1080 and 48 would give (1080 - 48) / 3 = 344 for both sides.
        width = (n.a(context) - f.a(context, 16.0F)) / 3;
        height = width;
    }

    @Override
    public int getCount() {
        if (messageEntityList == null) {
            return 0;
        }
        return messageEntityList.size();
    }

    @Override
    public MessageEntity getItem(int position) {
        return messageEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_chat_history_image, parent, false);
            // New cells get the precomputed square size through AbsListView.LayoutParams; recycled
            // cells keep it.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(width, height);
            convertView.setLayoutParams(layoutParams);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
            holder.progressBar = (ProgressWheel) convertView.findViewById(R.id.progress_bar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        handleImageMessage(messageEntityList.get(position), holder);

        return convertView;
    }

    private void handleImageMessage(MessageEntity item, ViewHolder holder) {
        // Entries must be ImageMessage instances; any other type throws ClassCastException.
        ImageMessage imageMessage = (ImageMessage) item;
        // Must be set before the listener is built below, because its constructor takes a snapshot
        // of holder.item.
        holder.item = item;
        File thumbFile = imageMessage.getThumbFile();
        if (thumbFile != null && thumbFile.exists()) {
            b_2.a(thumbFile, context, holder.imageView, R.drawable.default_image, true);
        } else {
            File file = imageMessage.getFile();
            if (file != null && file.exists()) {
                b_2.a(file, context, holder.imageView, R.drawable.default_image, true);
            } else {
                // When neither file exists, a listener tied to this holder is attached and
                // acceptMessage is called with the message's thumbnail image.
                imageMessage.setFileTransferListener(new FileMessageDownloadListener(holder));
                CubeEngine.getInstance().getMessageService().acceptMessage(imageMessage.getThumbImage());
            }
        }

        //图片预览
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreviewMessageImageActivity.start(view.getContext(), chatCube, chatType, imageMessage.getSendTimestamp());
            }
        });
    }

    public class FileMessageDownloadListener implements FileTransferListener {
        private ViewHolder holder;
        /**
         * Snapshot of holder.item at construction time. onCompleted compares it by identity with
         * the holder's current item.
         */
        private MessageEntity item;

        public FileMessageDownloadListener(ViewHolder holder) {
            this.holder = holder;
            this.item = holder.item;
        }

        @Override
        public void onProgress(FileMessage fileMessage, long current, long total) {
            // Only image messages show the wheel, and the image stays unclickable during the
            // transfer, so the preview cannot be opened from it.
            if (fileMessage.getType() == MessageType.Image) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.imageView.setClickable(false);
            }
        }

        @Override
        public void onCompleted(FileMessage fileMessage) {
            if (fileMessage.getType() == MessageType.Image) {
                ImageMessage imageMessage = (ImageMessage) fileMessage;
                File thumbFile = imageMessage.getThumbFile();
                // If the holder now shows another message, neither file is drawn, but the wheel is
                // still hidden and clicks are re-enabled on that cell.
                if (holder.item == item && thumbFile != null && thumbFile.exists()) {
                    b_2.a(thumbFile, context, holder.imageView, R.drawable.default_image, true);
                } else if (holder.item == item) {
                    File file = imageMessage.getFile();
                    if (file != null && file.exists()) {
                        b_2.a(file, context, holder.imageView, R.drawable.default_image, true);
                    }
                }
                holder.progressBar.setVisibility(View.GONE);
                holder.imageView.setClickable(true);
            }

            // When the transferred file exists on disk, it is passed to g.a().c and to e.a().a,
            // and the result of the latter is subscribed with no callbacks.
            if (fileMessage != null) {
                if (null != fileMessage.getFile() && fileMessage.getFile().exists()) {
                    g.a().c(context, fileMessage);
                    e.a().a(context, fileMessage).subscribe();
                }
            }
        }

        @Override
        public void onFail(CubeErrorCode errorCode) {
            // Hides the wheel that onProgress showed.
            holder.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the list contents with a copy of the given messages and redraws the grid.
     */
    public void refreshData(List<MessageEntity> messageList) {
        messageEntityList.clear();
        messageEntityList.addAll(messageList);

        notifyDataSetChanged();
    }
}
