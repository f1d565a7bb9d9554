/*
 * Binds each folder from the activity's list to a row that shows a fixed folder icon and the
 * folder's name.
 */
package com.garsavan.app.ui.filemanager.savedisk;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralverel.tools.recycler.adapter.CommonViewHolder;
import com.ralverel.tools.recycler.adapter.HeaderFooterAdapter;
import com.garsavan.app.R;
import com.garsavan.app.data.model.viewmodel.FileListViewModel;

import java.util.Collection;

/**
 * Description : 保存到云盘的适配器
 */
public class SaveToDiskAdapter extends HeaderFooterAdapter<FileListViewModel> {

    public SaveToDiskAdapter(RecyclerView rv, Collection<FileListViewModel> data, int layoutId) {
        super(rv, data, layoutId);
    }

    @Override
    protected void convert(CommonViewHolder holder, FileListViewModel bean, int position, boolean selected) {
        ImageView iconImg = (ImageView) holder.findView(R.id.file_icon_iv);
        TextView nameTv = (TextView) holder.findView(R.id.file_name_tv);
        iconImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.folder_selector));
        nameTv.setText(bean.getName());
    }

}
