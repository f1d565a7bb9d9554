/*
 * Binds each FileInfo in the move screen's folder list to a row with the folder_selector icon and
 * the item's name. MoveActivity fills the list only with FOLDER entries, so a fixed folder icon
 * fits every row.
 */
package com.garsavan.app.ui.filemanager.move;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralverel.tools.c.a.a_2;
import com.ralverel.tools.c.a.b_2;
import com.garsavan.app.R;

import cube.service.file.FileInfo;

import java.util.Collection;

/**
 * 文件管理--移动文件/文件夹的适配器
 */
public class MoveAdapter extends a_2<FileInfo>{

    public MoveAdapter(RecyclerView recyclerView, Collection<FileInfo> datas, int itemLayoutId) {
        super(recyclerView, datas, itemLayoutId);
    }

    @Override
    protected void convert(b_2 holder, FileInfo item, int position, boolean isScrolling) {
        // Only the name changes per item; position and isScrolling are not used.
        ImageView iconImg= (ImageView) holder.a(R.id.file_icon_iv);
        TextView nameTv= (TextView) holder.a(R.id.file_name_tv);
        iconImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.folder_selector));
        nameTv.setText(item.getName());
    }
}
