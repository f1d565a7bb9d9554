/*
 * Shows chat-history images as a grid of square cells, each a third of the screen width after a
 * fixed margin. Each cell loads the message's thumbnail, falls back to the full image and then to
 * a default picture. Tapping a cell opens PreviewMessageImageActivity with the chat cube, the chat
 * type and the message's serial number. refreshData replaces the list and redraws.
 */
package com.garsavan.app.ui.chat.history.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.ralverel.tools.image.ImageLoader;
import com.ralverel.tools.util.DensityUtil;
import com.ralverel.tools.util.DisplayUtil;
import com.garsavan.app.R;
import com.garsavan.app.data.model.viewmodel.message.ImageMessageViewModel;
import com.garsavan.app.data.model.viewmodel.message.MessageViewModel;
import com.garsavan.app.ui.preview.PreviewMessageImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatHistoryImageAdapter extends BaseAdapter {

    private Context context;
    /**
     * chatCube and chatType are used only to open the preview screen.
     */
    private String chatCube;
    private int chatType;
    private int width;
    private int height;

    private LayoutInflater inflater;
    private List<MessageViewModel> messageList = new ArrayList<>();

    public ChatHistoryImageAdapter(Context context, String chatCube, int chatType) {
        this.context = context;
        this.chatCube = chatCube;
        this.chatType = chatType;
        inflater = LayoutInflater.from(context);
        // 16 dp is taken off the screen width before it is split into three columns; for example,
        // a 1080 px screen at 3x density gives (1080 - 48) / 3 = 344 px per cell, and integer
        // division drops any remainder.
        width = (DisplayUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 16.0F)) / 3;
        // Cells are square.
        height = width;
    }

    @Override
    public int getCount() {
        return messageList == null ? 0 : messageList.size();
    }

    @Override
    public MessageViewModel getItem(int position) {
        return messageList.get(position);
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
            // The size is set only when a cell is inflated; recycled cells keep it.
            convertView.setLayoutParams(new AbsListView.LayoutParams(width, height));
            holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
            holder.progressBar = (ProgressWheel) convertView.findViewById(R.id.progress_bar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MessageViewModel messageViewModel = messageList.get(position);
        // Rebinds the picture and the click target on every call, since a recycled cell still
        // holds the previous message's image and listener.
        handleImageMessage(messageViewModel, holder);

        return convertView;
    }

    private void handleImageMessage(final MessageViewModel messageViewModel, ViewHolder holder) {
        // Every list entry must be an ImageMessageViewModel, because it is cast here without a
        // check.
        final ImageMessageViewModel imageMessage = (ImageMessageViewModel) messageViewModel;
        File thumbFile = imageMessage.getThumbFile();
        // The thumbnail is preferred and the full file is the fallback. With neither on disk, the
        // default image is shown.
        if (thumbFile != null && thumbFile.exists()) {
            ImageLoader.display(thumbFile, context, holder.imageView, R.drawable.default_image, true);
        } else {
            File file = imageMessage.getFile();
            if (file != null && file.exists()) {
                ImageLoader.display(file, context, holder.imageView, R.drawable.default_image, true);
            } else {
                holder.imageView.setImageResource(R.drawable.default_image);
            }
        }

        // The listener captures this message, so the preview opens at the serial number of the
        // image that was tapped.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreviewMessageImageActivity.start(v.getContext(),chatCube,chatType,imageMessage.getSerialNumber());
            }
        });
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list show
     * only after the next refresh.
     */
    public void refreshData(List<MessageViewModel> messages) {
        this.messageList.clear();
        messageList.addAll(messages);
        notifyDataSetChanged();
    }

    private class ViewHolder {
        ImageView imageView;
        ProgressWheel progressBar;
    }
}
