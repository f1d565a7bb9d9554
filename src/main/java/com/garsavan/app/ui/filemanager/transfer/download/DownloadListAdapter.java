/*
 * Binds each in-progress download to a row showing its icon and name, a circular progress view and
 * a size text, and makes a click on the progress view cancel that download. Progress is looked up
 * by the file's sn in the static UploadActivity.mSnProgressMap and is used as a percentage of the
 * file size.
 */
package com.garsavan.app.ui.filemanager.transfer.download;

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

public class DownloadListAdapter extends a_2<FileInfo> {
    public DownloadListAdapter(RecyclerView recyclerView, Collection<FileInfo> datas, int itemLayoutId) {

        super(recyclerView, datas, itemLayoutId);
    }

    @Override
    protected void convert(b_2 holder, final FileInfo fileInfo, final int position, boolean isScrolling) {
        ImageView mIconIv = holder.a(R.id.iv_my_files_portrait);
        TextView mNameTv = holder.a(R.id.file_name_tv);
        TextView mSizeTv = holder.a(R.id.tv_myfiles_date);
        e.a(mIconIv, fileInfo.getName());
        mNameTv.setText(fileInfo.getName());

        MasterLayout masterLayout = holder.a(R.id.progress_bar);
        // null means there is no entry for this sn, which leaves the row in the status set just
        // below.
        Long progress = UploadActivity.mSnProgressMap.get(fileInfo.getSn());
        masterLayout.setType(MasterLayout.e);  //设置类型
        // Type and status are set on every bind, so a row bound earlier to another file does not
        // keep that file's state.
        masterLayout.setStatus(MasterLayout.g);

        if (progress != null) {  //设置进度
            masterLayout.setStatus(MasterLayout.f);  //设置状态
            masterLayout.a.setupprogress(Integer.parseInt(progress.toString()));
            // The second part is the amount done: size 2048 with progress 50 gives 2048 * 50 / 100
            // = 1024. parseInt above throws if the progress value falls outside the int range.
            mSizeTv.setText(e.a(mContext, fileInfo.getSize()) + "/" + e.a(fileInfo.getSize() * progress / 100));
        } else {
            mSizeTv.setText(e.a(mContext, fileInfo.getSize()) + "/0B");
        }


        masterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                p.a(mContext, "取消下载");
                // The row is removed before the service cancel call, so it leaves the list even if
                // cancelling fails.
                removeItem(fileInfo);
                com.garsavan.app.b.a_2.a().a("event_refresh_upload_adapter", null);
                CubeEngine.getInstance().getFileManagerService().cancelDownload(fileInfo);
            }
        });
    }
}
