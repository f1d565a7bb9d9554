/*
 * Lists the file messages of a chat history in a ListView and lets the user select, open or
 * download them. getView binds each recycled row through a ViewHolder. It picks an icon by
 * extension, shows the file size, and sets a circular progress control whose status depends on
 * whether the local file exists. A FileMessageDownloadListener bound to that row's holder drives
 * the progress control while a transfer runs. In edit mode, each row's checkbox adds or removes
 * its message in a map keyed by serial number, and getSelectedFileMessageList copies that map out.
 */
package com.garsavan.app.ui.chat.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralverel.tools.a.b_2;
import com.ralverel.tools.circleprogressbar.MasterLayout;
import com.garsavan.app.R;
import com.garsavan.app.a.g;
import com.garsavan.app.c.e;

import cube.service.CubeEngine;
import cube.service.CubeErrorCode;
import cube.service.message.FileMessage;
import cube.service.message.FileTransferListener;
import cube.service.message.MessageEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatHistoryFileAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    /**
     * When true, getView shows each row's checkbox. It changes only through isEditMode(boolean),
     * which also redraws the list.
     */
    private boolean isEditMode = false;//编辑状态
    private List<MessageEntity> messageEntityList = new ArrayList<>();//消息列表
    /**
     * Keyed by serial number, so selecting the same message twice keeps a single entry.
     * refreshData leaves this map untouched.
     */
    private Map<Long, FileMessage> selectedFileMessageMap = new HashMap<>();//选中的文件消息

    /**
     * Caches a row's child views on the row through setTag, so recycled rows skip the findViewById
     * calls.
     */
    private class ViewHolder {
        CheckBox checkbox;
        ImageView fileImageView;
        TextView fileNameTv;
        TextView fileSizeTv;
        MasterLayout circleProgressBar;
    }

    public ChatHistoryFileAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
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

    /**
     * Returns a new list of the selected messages in the map's iteration order, not in list order.
     * Changing the returned list does not change the selection.
     */
    public List<FileMessage> getSelectedFileMessageList() {
        List<FileMessage> selectedFileList = new ArrayList<>(selectedFileMessageMap.values());
        return selectedFileList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_chat_history_file, parent, false);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.fileImageView = (ImageView) convertView.findViewById(R.id.file_image_view);
            holder.fileNameTv = (TextView) convertView.findViewById(R.id.file_name_tv);
            holder.fileSizeTv = (TextView) convertView.findViewById(R.id.file_size_tv);
            holder.circleProgressBar = (MasterLayout) convertView.findViewById(R.id.circle_progress_bar);
            holder.circleProgressBar.setType(MasterLayout.e);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MessageEntity item = messageEntityList.get(position);
        if (item == null) {
            return convertView;
        }

        // Every entry is assumed to be a FileMessage; any other MessageEntity subtype throws
        // ClassCastException here.
        FileMessage fileMessage = (FileMessage) item;
        String name = fileMessage.getFileName();
        // The value from e.a(name) is matched case-sensitively against the five dotted image
        // extensions. A match loads the file through b_2.a with R.drawable.ic_file_png as the
        // fallback; anything else goes to e.a with the image view and the name.
        String postfix = e.a(name);
        //显示文件图片
        if (postfix.equals(".png")
                || postfix.equals(".jpg")
                || postfix.equals(".jpeg")
                || postfix.equals(".bmp")
                || postfix.equals(".gif")) {
            b_2.a(fileMessage.getFile(), context, holder.fileImageView, R.drawable.ic_file_png);
        } else {
            e.a(holder.fileImageView, name);
        }

        //显示文件名
        holder.fileNameTv.setText(fileMessage.getFileName());

        //文件大小
        holder.fileSizeTv.setText(Formatter.formatFileSize(context, fileMessage.getFileSize()));

        //设置文件进度
        File file = fileMessage.getFile();
        // A null or absent local file marks the row as not downloaded and attaches a listener
        // bound to this holder. The transfer itself starts only when the progress control is
        // clicked.
        if (file == null || !file.exists()) {
            holder.circleProgressBar.setStatus(MasterLayout.g);
            fileMessage.setFileTransferListener(new FileMessageDownloadListener(holder));
        } else {
            holder.circleProgressBar.setStatus(MasterLayout.i);
        }

        //设置选择状态
        //复用视图时先解除旧的监听，避免改动上一条消息的选中状态
        holder.checkbox.setOnCheckedChangeListener(null);
        // setChecked runs while no listener is attached, so restoring the state from the map does
        // not put or remove the message again.
        if (isEditMode) {
            holder.checkbox.setVisibility(View.VISIBLE);
            holder.checkbox.setChecked(selectedFileMessageMap.containsKey(fileMessage.getSerialNumber()));
        } else {
            holder.checkbox.setVisibility(View.GONE);
        }
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    selectedFileMessageMap.put(fileMessage.getSerialNumber(), fileMessage);
                } else {
                    selectedFileMessageMap.remove(fileMessage.getSerialNumber());
                }
            }
        });

        // Clicking the progress control opens the local file through e.a when it exists. Otherwise
        // the message goes to acceptMessage, and its progress reaches the listener attached above.
        holder.circleProgressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File file = fileMessage.getFile();
                if (null != file && file.exists()) {
                    e.a(context, file);
                } else {
                    CubeEngine.getInstance().getMessageService().acceptMessage(fileMessage);
                }
            }
        });

        return convertView;
    }

    /**
     * Mirrors one transfer onto the progress control of the holder it was built with.
     */
    public class FileMessageDownloadListener implements FileTransferListener {
        private ViewHolder holder;

        public FileMessageDownloadListener(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onProgress(FileMessage fileMessage, long current, long total) {
            // The percentage is floored and set to exactly 100 when current equals total. For
            // example, 512 of 2048 gives 25, and 2047 of 2048 gives 99 rather than rounding up.
            int progress = current == total ? 100 : (int) Math.floor((double) current / total * 100.0);
            holder.circleProgressBar.setStatus(MasterLayout.f);
            holder.circleProgressBar.a.setupprogress(progress);
        }

        @Override
        public void onCompleted(FileMessage fileMessage) {
            // The row returns to the same status getView uses for an existing file. The follow-up
            // calls run only if the file is actually on disk.
            holder.circleProgressBar.setStatus(MasterLayout.i);
            if (fileMessage != null) {
                if (null != fileMessage.getFile() && fileMessage.getFile().exists()) {
                    g.a().c(context, fileMessage);
                    com.garsavan.app.a.e.a().a(context, fileMessage).subscribe();
                }
            }

        }

        @Override
        public void onFail(CubeErrorCode errorCode) {
            // On failure the control goes back to the not-downloaded status, so a later click goes
            // through acceptMessage again.
            holder.circleProgressBar.setStatus(MasterLayout.g);
        }
    }

    /**
     * Copies the given messages into the adapter's own list, so later changes to the caller's list
     * are not seen until the next refresh.
     */
    public void refreshData(List<MessageEntity> messageList) {
        messageEntityList.clear();
        messageEntityList.addAll(messageList);

        notifyDataSetChanged();
    }

    public void isEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
        notifyDataSetChanged();
    }

}
