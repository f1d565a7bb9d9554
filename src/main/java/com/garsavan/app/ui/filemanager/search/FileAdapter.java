/*
 * Binds each entry of an opened folder into a list row. A folder gets the folder drawable and its
 * size line is hidden. Any other file gets an icon that FileUtils picks from its name, and its
 * size line is shown. Name, friendly creation time and formatted size are written for every
 * non-null item, so a recycled row never keeps stale text.
 */
package com.garsavan.app.ui.filemanager.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralverel.tools.recycler.adapter.CommonViewHolder;
import com.ralverel.tools.recycler.adapter.HeaderFooterAdapter;
import com.ralverel.tools.util.TimeUtil;
import com.garsavan.app.R;
import com.garsavan.app.data.model.viewmodel.FileListViewModel;
import com.garsavan.app.session.FileUtils;

import cube.service.file.FileType;

import java.util.Collection;

/**
 * 搜索文件的适配器
 */

public class FileAdapter extends HeaderFooterAdapter<FileListViewModel> {
    /**
     * Hands the recycler, the initial items and the row layout straight to HeaderFooterAdapter.
     */
    public FileAdapter(RecyclerView recyclerView, Collection<FileListViewModel> data, int layoutId) {
        super(recyclerView, data, layoutId);
    }

    @Override
    protected void convert(CommonViewHolder holder, FileListViewModel fileListViewModel, int position, boolean isScrolling) {
        ImageView iconImg = (ImageView) holder.findView(R.id.head_iv);
        TextView fileNameTv = (TextView) holder.findView(R.id.file_name_tv);
        TextView fileDateTv = (TextView) holder.findView(R.id.file_date_tv);
        TextView fileSizeTv = (TextView) holder.findView(R.id.file_size_tv);
        // A null item leaves every view in the row untouched, so a recycled row keeps what it
        // showed before.
        if(fileListViewModel != null){
            if(fileListViewModel.getFileType() == FileType.FOLDER.getType()){
                iconImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.folder_selector));
                // Size visibility is set on both branches because rows are recycled; a former
                // folder row reused for a file would otherwise keep its size hidden.
                fileSizeTv.setVisibility(View.GONE);
            }else {
                FileUtils.setFileIcon(iconImg,fileListViewModel.getName());
                fileSizeTv.setVisibility(View.VISIBLE);
            }
            fileNameTv.setText(fileListViewModel.getName());
            fileDateTv.setText(TimeUtil.friendlyTime(fileListViewModel.getCreateTime()));
            // The size text is filled for folders too, but it stays invisible there because of the
            // GONE set above.
            fileSizeTv.setText(FileUtils.formatFileSize(mContext,fileListViewModel.getSize()));
        }
    }
}
