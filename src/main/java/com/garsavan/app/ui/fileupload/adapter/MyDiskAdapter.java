/*
 * Binds remote file entries into a list with checkboxes and tracks which ones are picked.
 * Selection lives in a map keyed by adapter position. toggleSelected changes that map and rebinds
 * the list, convert redraws each checkbox from the map, and getSelectedFile hands the picked
 * entries back.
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

import cube.service.file.FileInfo;
import cube.service.file.FileType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyDiskAdapter extends HeaderFooterAdapter<FileInfo> {
    /**
     * Keyed by adapter position, so a selection points at rows rather than files and holds only
     * while the list contents stay the same.
     */
    private Map<Integer, FileInfo> mSelectedFileMap = new HashMap<>();

    /**
     * Updated only in single-select mode; -1 means no row is selected there.
     */
    private int mLastSelectedPosition = -1;//上一条item position

    public MyDiskAdapter(RecyclerView recyclerView, int layoutId) {
        super(recyclerView, layoutId);
    }

    @Override
    protected void convert(CommonViewHolder holder, FileInfo fileInfo, final int position, boolean b) {
        ImageView fileIconIv = (ImageView) holder.findView(R.id.file_icon_iv);
        TextView fileNameTv = (TextView) holder.findView(R.id.file_name_tv);
        TextView fileDescTv = (TextView) holder.findView(R.id.file_description_tv);
        CheckBox checkBox = (CheckBox) holder.findView(R.id.file_cb);

        if (fileInfo != null) {
            if (fileInfo.getType() == FileType.FOLDER) {//文件夹类型
                fileIconIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.folder_selector));
                fileNameTv.setText(fileInfo.getName());
                fileDescTv.setText("目录");
                // Folders get no checkbox, so only files can be picked from the list.
                checkBox.setVisibility(View.GONE);
            } else {//文件类型
                String fileName = fileInfo.getName();
                FileUtils.setFileIcon(fileIconIv, fileName);
                fileNameTv.setText(fileName);
                fileDescTv.setText(FileUtils.formatFileSize(mContext, fileInfo.getSize()));
                checkBox.setVisibility(View.VISIBLE);
            }

            // Checked state is set on every bind, true or false, because recycled rows would
            // otherwise keep a previous row's state.
            if (mSelectedFileMap.containsKey(position)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }
    }

    /**
     * 清除选中的文件
     */
    public void clearSelectedFile() {
        mSelectedFileMap.clear();
        // Does not call notifyDataSetChanged, so visible checkboxes keep their state until the
        // rows are rebound.
        mLastSelectedPosition = -1;
    }

    /**
     * 获取选中的文件列表
     */
    public List<FileInfo> getSelectedFile() {
        if (mSelectedFileMap.isEmpty()) {
            // Returns null rather than an empty list when nothing is selected; the entries come in
            // HashMap order, not row order.
            return null;
        }
        ArrayList<FileInfo> selectedFileInfo = new ArrayList<>(mSelectedFileMap.values());
        return selectedFileInfo;
    }

    /**
     * 更新选中状态
     *
     * @param position 当前点击条目设置position
     * @param file     当前点击条目信息
     * @param check    1.true：有多个被选中，则可以选取多个 2.false：只能选取一个文件
     */
    public void toggleSelected(int position, FileInfo file, boolean check) {
        if (check) {
            //选中多个
            if (!mSelectedFileMap.containsKey(position)) {
                mSelectedFileMap.put(position, file);
            } else {
                mSelectedFileMap.remove(position);
            }
        } else {
            //选中一个
            if (mLastSelectedPosition == position) {
                mSelectedFileMap.remove(position);
                mLastSelectedPosition = -1;
            } else {
                mSelectedFileMap.clear();
                mSelectedFileMap.put(position, file);
                mLastSelectedPosition = position;
            }
        }
        // Rebinds every row so convert can refresh all checkboxes after the change.
        notifyDataSetChanged();
    }
}
