/*
 * Lists file messages from a chat's history, showing a thumbnail or type icon, the name, the size
 * and a circular button. The button opens the file when it is on disk and otherwise asks the
 * message service to accept it. In edit mode each row shows a checkbox, and checked messages are
 * kept in a map by serial number, which getSelectedFileMessageList copies out. For files not yet
 * on disk, getView registers a FileDownloadListener bound to the row's holder so that progress and
 * completion update the row. refreshData replaces the list and isEditMode toggles the checkboxes,
 * and both trigger a redraw.
 */
package com.garsavan.app.ui.chat.history.adapter;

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

import com.ralverel.tools.image.ImageLoader;
import com.ralverel.tools.circleprogressbar.MasterLayout;
import com.garsavan.app.R;
import com.garsavan.app.data.model.viewmodel.message.FileMessageViewModel;
import com.garsavan.app.data.model.viewmodel.message.MessageViewModel;
import com.garsavan.app.service.listener.DownloadListener;
import com.garsavan.app.session.FileUtils;

import cube.service.CubeEngine;
import cube.service.message.FileMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatHistoryFileAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<MessageViewModel> messageList = new ArrayList<>();

    private boolean isEditMode = false;
    //选择的文件消息
    private Map<Long, FileMessageViewModel> selectedFileMessageMap = new HashMap<>();

    public ChatHistoryFileAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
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
        // Item ids are positions, so they change whenever refreshData reorders the list.
        return position;
    }

    public List<FileMessageViewModel> getSelectedFileMessageList() {
        // Returns a new list, so callers may change it without touching the selection; the order
        // follows the map, not the message list.
        return new ArrayList<>(selectedFileMessageMap.values());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated once and reused through the tagged holder, so each field set below
        // must be set on every call to replace the previous message's state.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_chat_history_file, parent, false);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.fileImageView = (ImageView) convertView.findViewById(R.id.file_image_view);
            holder.fileNameTv = (TextView) convertView.findViewById(R.id.file_name_tv);
            holder.fileSizeTv = (TextView) convertView.findViewById(R.id.file_size_tv);
            holder.circleProgressBar = (MasterLayout) convertView.findViewById(R.id.circle_progress_bar);
            holder.circleProgressBar.setType(MasterLayout.TYPE_DOWNLOAD);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MessageViewModel messageViewModel = messageList.get(position);
        // Entries that are not file messages get the row back unchanged.
        if (messageViewModel == null || !(messageViewModel instanceof FileMessageViewModel)) {
            return convertView;
        }
        final FileMessageViewModel fileMessage = (FileMessageViewModel) messageViewModel;
        String fileName = fileMessage.getFileName();
        String extension = FileUtils.getFileExtension(fileName);
        // 如果是图片文件，显示图片.
        if ((extension.equalsIgnoreCase(".png") || extension.equalsIgnoreCase(".jpg") || extension.equalsIgnoreCase(".jpeg") || extension.equalsIgnoreCase(".bmp") || extension.equalsIgnoreCase(".gif"))) {
            ImageLoader.display(fileMessage.getFile(), context, holder.fileImageView, R.drawable.ic_file_png);
        } else {
            FileUtils.setFileIcon(holder.fileImageView, fileName);
        }

        holder.fileNameTv.setText(fileMessage.getFileName());
        holder.fileSizeTv.setText(Formatter.formatFileSize(context, fileMessage.getFileSize()));

        final File file = fileMessage.getFile();
        // Whether the file exists on disk decides the progress button's status; a missing file
        // also gets a download listener registered under its serial number and bound to this row's
        // holder.
        if (file != null && file.exists()) {
            holder.circleProgressBar.setStatus(MasterLayout.STATUS_OBSERVE);
        } else {
            holder.circleProgressBar.setStatus(MasterLayout.STATUS_DONE);
            fileMessage.addFileMessageDownloadListener(fileMessage.getSerialNumber(), new FileDownloadListener(holder));
        }
        if (isEditMode) {
            holder.checkbox.setVisibility(View.VISIBLE);
            // The box shows the saved selection, so a recycled row shows the right state for its
            // current message.
            holder.checkbox.setChecked(selectedFileMessageMap.containsKey(fileMessage.getSerialNumber()));
        } else {
            holder.checkbox.setVisibility(View.GONE);
        }

        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedFileMessageMap.put(fileMessage.getSerialNumber(), fileMessage);
                } else {
                    selectedFileMessageMap.remove(fileMessage.getSerialNumber());
                }
            }
        });

        holder.circleProgressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the file again at click time, so a download that finished after the row
                // was drawn is opened instead of requested again.
                File file = fileMessage.getFile();
                if (file != null && file.exists()) {
                    FileUtils.openFile(context, file);
                } else {
                    CubeEngine.getInstance().getMessageService().acceptMessage(fileMessage.getSerialNumber());
                }
            }
        });
        return convertView;
    }

    /**
     * Leaving edit mode hides the boxes but keeps the selection map.
     */
    public void isEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
        notifyDataSetChanged();
    }

    /**
     * Copies the entries into the adapter's own list; a null argument throws at addAll.
     */
    public void refreshData(List<MessageViewModel> messages) {
        this.messageList.clear();
        messageList.addAll(messages);
        notifyDataSetChanged();
    }

    private class ViewHolder {
        CheckBox checkbox;
        ImageView fileImageView;
        TextView fileNameTv;
        TextView fileSizeTv;
        MasterLayout circleProgressBar;
    }

    /**
     * Updates the progress button of the row holder it was created with.
     */
    public class FileDownloadListener implements DownloadListener {
        private ViewHolder holder;

        public FileDownloadListener(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onDownloadCompleted(FileMessage message) {
            // The redraw lets getView find the finished file on disk, so it shows the file's
            // status and registers no further listener for it.
            holder.circleProgressBar.setStatus(MasterLayout.STATUS_OBSERVE);
            notifyDataSetChanged();
        }

        @Override
        public void onDownloading(FileMessage message, long downloadedLength, long length) {
            double percent = Double.longBitsToDouble(downloadedLength) / Double.longBitsToDouble(length);
            int progress = (int) (percent * 100);
            holder.circleProgressBar.setStatus(MasterLayout.STATUS_LOADING);
            holder.circleProgressBar.mProgressView.setupprogress(progress);
        }
    }

}
