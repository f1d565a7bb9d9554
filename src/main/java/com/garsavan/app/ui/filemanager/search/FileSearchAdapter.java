/*
 * Binds each search hit into a row with an icon, a name and a label for where the file comes from.
 * The icon is chosen in order: a folder gets the folder drawable, and an image with a file whose
 * absolute path is not empty is loaded from that file through ImageLoader. Every other entry gets
 * a name-based icon from FileUtils.
 */
package com.garsavan.app.ui.filemanager.search;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralverel.tools.image.ImageLoader;
import com.ralverel.tools.recycler.adapter.CommonViewHolder;
import com.ralverel.tools.recycler.adapter.HeaderFooterAdapter;
import com.garsavan.app.R;
import com.garsavan.app.data.model.viewmodel.FileListViewModel;
import com.garsavan.app.session.FileUtils;

import cube.service.file.FileType;

import java.util.Collection;

/**
 * 搜索文件界面的适配器
 */

public class FileSearchAdapter extends HeaderFooterAdapter<FileListViewModel> {
    public FileSearchAdapter(RecyclerView recyclerView, Collection<FileListViewModel> data, int layoutId) {
        super(recyclerView, data, layoutId);
    }


    @Override
    protected void convert(CommonViewHolder holder, FileListViewModel fileListViewModel, int position, boolean isScrolling) {
        ImageView iconImg = (ImageView) holder.findView(R.id.iv_icon);
        TextView fileNameTv = (TextView) holder.findView(R.id.tv_file_name);
        TextView filesFromTv = (TextView) holder.findView(R.id.tv_files_from);
        // A null item leaves the recycled row as it was.
        if(fileListViewModel != null){
            if(fileListViewModel.getFileType() == FileType.FOLDER.getType()){
                iconImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.folder_selector));
            }else if(fileListViewModel.getFileType() == FileType.IMAGE.getType() && fileListViewModel.getFile() != null && !fileListViewModel.getFile().getAbsolutePath().equals("")){
                ImageLoader.displayImage(fileListViewModel.getFile(),mContext,iconImg,R.drawable.ic_file_png);
            }else {
                FileUtils.setFileIcon(iconImg,fileListViewModel.getName());
            }
            fileNameTv.setText(fileListViewModel.getName());
            // A parentSn equal to "received" gets the label for files the user received. Any other
            // value, null included, gets the label for the user's own cloud disk.
            if(fileListViewModel.getParentSn() != null && fileListViewModel.getParentSn() != null && fileListViewModel.getParentSn().equals("received")){
                filesFromTv.setText("来自“我接收的”");
            }else {
                filesFromTv.setText("来自“我的云盘”");
            }
        }
    }
}
