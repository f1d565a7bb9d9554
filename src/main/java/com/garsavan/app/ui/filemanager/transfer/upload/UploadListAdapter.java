/*
 * Binds each in-progress upload to a row showing its icon and name, a circular progress view and a
 * size text, and makes a click on the progress view cancel that upload. Progress comes from the
 * static UploadActivity.mSnProgressMap keyed by the file's sn and is used as a percentage of the
 * file size.
 */
package com.garsavan.app.ui.filemanager.transfer.upload;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralverel.tools.c.a.a_2;
import com.ralverel.tools.c.a.b_2;
import com.ralverel.tools.circleprogressbar.MasterLayout;
import com.ralverel.tools.d.p;
import com.garsavan.app.R;
import com.garsavan.app.c.e;
import com.garsavan.app.ui.filemanager.upload.UploadActivity;

import cube.service.CubeEngine;
import cube.service.file.FileInfo;

import java.util.Collection;

public class UploadListAdapter extends a_2<FileInfo> {
    public UploadListAdapter(RecyclerView recyclerView, Collection datas, int itemLayoutId) {
        super(recyclerView, datas, itemLayoutId);
    }

    @Override
    protected void convert(b_2 holder, final FileInfo fileInfo, final int position, boolean isScrolling) {
        ImageView mIconIv = holder.a(R.id.iv_my_files_portrait);
        TextView mNameTv = holder.a(R.id.file_name_tv);
        TextView mSizeTv = holder.a(R.id.tv_myfiles_date);
        e.a(mIconIv, fileInfo.getName());
        mNameTv.setText(fileInfo.getName());

        final MasterLayout masterLayout = holder.a(R.id.progress_bar);
        // null means no entry for this sn, so the row keeps the status set just below.
        Long progress = UploadActivity.mSnProgressMap.get(fileInfo.getSn());
        // Type d is the only display setting that differs from the download row, which uses e;
        // both are reset on every bind so reused rows start clean.
        masterLayout.setType(MasterLayout.d);  //设置类型
        masterLayout.setStatus(MasterLayout.g);

        if (progress != null) {  //设置进度
            masterLayout.setStatus(MasterLayout.f);  //设置状态
            masterLayout.a.setupprogress(Integer.parseInt(progress.toString()));
            // The amount done is size * progress / 100, so size 1000 at progress 25 shows 250.
            // parseInt throws for a progress value beyond the int range.
            mSizeTv.setText(e.a(mContext, fileInfo.getSize()) + "/" + e.a(fileInfo.getSize() * progress / 100));
        } else {
            mSizeTv.setText(e.a(mContext, fileInfo.getSize()) + "/0B");
        }


        masterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                p.a(mContext, "取消上传");
                removeItem(fileInfo);
                // This is the same key UploadListFragment passes when subscribing and in
                // onDestroy, sent here with a null payload after the row is removed.
                com.garsavan.app.b.a_2.a().a("event_refresh_upload_adapter", null);
                CubeEngine.getInstance().getFileManagerService().cancelUpload(fileInfo);
            }
        });


    }
}
