/*
 * Binds FileListViewModel rows to the file list. Each row shows an icon, the name, a relative
 * creation time and, for files only, a size. The static mIsSelect flag switches every row between
 * a checkbox and a "more" button. Checked rows are tracked as positions in mCheckedPosition, and
 * each change posts the selected count on RxBus.
 */
package com.garsavan.app.ui.filemanager.filedisk;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralverel.tools.recycler.adapter.CommonViewHolder;
import com.ralverel.tools.recycler.adapter.HeaderFooterAdapter;
import com.ralverel.tools.util.TimeUtil;
import com.garsavan.app.R;
import com.garsavan.app.data.model.viewmodel.FileListViewModel;
import com.garsavan.app.event.RxBus;
import com.garsavan.app.session.FileUtils;

import cube.service.file.FileType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 文件列表
 */

public class FileDiskAdapter extends HeaderFooterAdapter<FileListViewModel>implements View.OnClickListener {

    /**
     * The same collection handed to the superclass, cast to List, so the constructor needs a List
     * and not just any Collection.
     */
    public List<FileListViewModel> mMyFilesEntities;
    /**
     * Static, so the flag is shared by every instance of this adapter; rows only pick up a change
     * when they are bound again.
     */
    public static boolean mIsSelect = false;                //是否显示复选框
    /**
     * Holds adapter positions, not items, so if the data changes, a stored index refers to
     * whatever item now sits at that position.
     */
    public List<Integer> mCheckedPosition = new ArrayList<>();

    public FileDiskAdapter(RecyclerView recyclerView, Collection<FileListViewModel> datas, int itemLayoutId) {
        super(recyclerView, datas, itemLayoutId);
        mMyFilesEntities = (List<FileListViewModel>) datas;
    }

    @Override
    protected void convert(CommonViewHolder helper, FileListViewModel item, int position, boolean selected) {
        final int pos = position;
        final CheckBox cbSelectMyfiles = (CheckBox) helper.findView(R.id.cb_select_myfiles);
        // The position is stored in the tag because one shared onClick handles every row's
        // checkbox and must know which row was hit.
        cbSelectMyfiles.setTag(pos);
        cbSelectMyfiles.setOnClickListener(this);
        // The checked state is restored from mCheckedPosition on every bind, because a recycled
        // checkbox would otherwise keep the previous row's state.
        if (mCheckedPosition.contains(position)) {
            cbSelectMyfiles.setChecked(true);
        } else {
            cbSelectMyfiles.setChecked(false);
        }
        ImageView mFileIconIv = (ImageView) helper.findView(R.id.iv_my_files_portrait);
        TextView file_name_tv = (TextView) helper.findView(R.id.file_name_tv);
        final ImageButton ibtMyfiesMore = (ImageButton) helper.findView(R.id.ibt_myfiles_more);
        final TextView tvMyfiesDate = (TextView) helper.findView(R.id.tv_myfiles_date);
        final TextView tvMyfiesSize = (TextView) helper.findView(R.id.tv_myfiles_size);

        ibtMyfiesMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "more" button selects just this row. It clears earlier picks, checks the box
                // and posts the selection event, then callOnClick runs onClick. Since the box is
                // now checked, onClick adds this position and posts a count of 1.
                mCheckedPosition.clear();
                cbSelectMyfiles.setChecked(true);
                RxBus.getInstance().post("event_file_is_selected1", true);
                cbSelectMyfiles.callOnClick();

            }
        });


        if (item != null) {
            // Folders get the folder drawable and hide the size; files get an icon chosen from
            // their name.
            if (item.getFileType() == FileType.FOLDER.getType()) {
                mFileIconIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.folder_selector));
            } else {
                FileUtils.setFileIcon(mFileIconIv, item.getName());
            }
            if (mIsSelect) {
                cbSelectMyfiles.setVisibility(View.VISIBLE);
                ibtMyfiesMore.setVisibility(View.GONE);

            } else {
                cbSelectMyfiles.setVisibility(View.GONE);
                ibtMyfiesMore.setVisibility(View.VISIBLE);

            }
            if (item.getFileType() == FileType.FOLDER.getType()) {
                tvMyfiesSize.setVisibility(View.GONE);
            } else {
                tvMyfiesSize.setVisibility(View.VISIBLE);
            }
            file_name_tv.setText(item.getName());
            tvMyfiesDate.setText(TimeUtil.friendlyTime(item.getCreateTime()));
            tvMyfiesSize.setText(FileUtils.formatFileSize(mContext, item.getSize()));
        }
    }

    @Override
    public void onClick(View v) {
        CheckBox cb = (CheckBox) v;
        // The tag was set in convert. The cast to Integer below makes List.remove remove the value
        // and not an index; for pos 3 it removes the entry 3, not the fourth element.
        int pos = (int) v.getTag();
        if (!cb.isChecked()) { // 如果没选中,就把位置传到集合中remove掉即可
            mCheckedPosition.remove((Integer) pos);
        } else {
            mCheckedPosition.add(pos);
        }
        // The current count goes out after every toggle, for example 2 after checking two rows,
        // and 1 after unchecking one of them.
        RxBus.getInstance().post("event_selected_file1", mCheckedPosition.size());
    }
}
