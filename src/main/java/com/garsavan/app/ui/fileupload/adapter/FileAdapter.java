/*
 * Binds local File entries to rows and tracks which rows are checked. Folders show a folder icon,
 * a directory label and no checkbox, while files show a type icon, a formatted size and a
 * checkbox. The checkbox state comes from the selection map. Callers change the selection through
 * toggleSelected, which redraws the list, and read it with getSelectedFile.
 */
package com.garsavan.app.ui.fileupload.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralverel.tools.recycler.adapter.CommonViewHolder;
import com.ralverel.tools.recycler.adapter.HeaderFooterAdapter;
import com.garsavan.app.R;
import com.garsavan.app.session.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地文件列表（SD卡），与MyDiskAdapter同形，条目为java.io.File。选中按position记录。
 */
public class FileAdapter extends HeaderFooterAdapter<File> {
    /**
     * Checked rows keyed by adapter position, so entries refer to rows by index rather than by
     * file; clearSelectedFile empties it.
     */
    private Map<Integer, File> mSelectedFileMap = new HashMap<>();

    /**
     * Only used in single-select mode to recognise a second tap on the same row; -1 means no row.
     */
    private int mLastSelectedPosition = -1;//上一条item position

    public FileAdapter(RecyclerView recyclerView, int layoutId) {
        super(recyclerView, layoutId);
    }

    @Override
    protected void convert(CommonViewHolder holder, File file, int position, boolean isScrolling) {
        ImageView fileIconIv = (ImageView) holder.findView(R.id.file_icon_iv);
        TextView fileNameTv = (TextView) holder.findView(R.id.file_name_tv);
        TextView fileDescTv = (TextView) holder.findView(R.id.file_description_tv);
        CheckBox checkBox = (CheckBox) holder.findView(R.id.file_cb);
        if (file != null) {
            fileNameTv.setText(file.getName());
            if (file.isDirectory()) {//文件夹
                fileIconIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.folder_selector));
                fileDescTv.setText("目录");
                checkBox.setVisibility(View.GONE);
            } else {//文件
                FileUtils.setFileIcon(fileIconIv, file.getName());
                fileDescTv.setText(FileUtils.formatFileSize(mContext, file.length()));
                checkBox.setVisibility(View.VISIBLE);
            }
            // Set on every bind because row views are recycled and would otherwise keep another
            // row's checked state.
            checkBox.setChecked(mSelectedFileMap.containsKey(position));
        }
    }

    /**
     * 清除选中的文件
     */
    public void clearSelectedFile() {
        mSelectedFileMap.clear();
        mLastSelectedPosition = -1;
    }

    /**
     * 获取选中的文件列表，未选中时为null
     */
    public List<File> getSelectedFile() {
        if (mSelectedFileMap.isEmpty()) {
            // Returns null rather than an empty list when nothing is checked, so callers must test
            // for null.
            return null;
        }
        return new ArrayList<>(mSelectedFileMap.values());
    }

    /**
     * 更新选中状态
     *
     * @param check true：可多选；false：只能选一个
     */
    public void toggleSelected(int position, File file, boolean check) {
        if (check) {
            if (!mSelectedFileMap.containsKey(position)) {
                mSelectedFileMap.put(position, file);
            } else {
                mSelectedFileMap.remove(position);
            }
        } else {
            // Single-select example: tapping row 3 clears the map and selects 3; tapping 3 again
            // deselects it and resets the last position to -1; tapping row 5 instead replaces 3
            // with 5.
            if (mLastSelectedPosition == position) {
                mSelectedFileMap.remove(position);
                mLastSelectedPosition = -1;
            } else {
                mSelectedFileMap.clear();
                mSelectedFileMap.put(position, file);
                mLastSelectedPosition = position;
            }
        }
        // Redraws all rows so that in single-select mode the previously checked row is unchecked
        // as well.
        notifyDataSetChanged();
    }
}
