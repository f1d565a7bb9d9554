/*
 * Unpacks the FileListViewModel chosen on the share screen and forwards plain values to the model.
 * It passes the sn for disk sharing, or the absolute local path for received files.
 */
package com.garsavan.app.ui.filemanager.share;

import android.content.Context;

import com.garsavan.app.data.model.ChatType;
import com.garsavan.app.data.model.viewmodel.FileListViewModel;

public class ShareFilePresenter extends ShareFileContract.Presenter {
    @Override
    public void onStart() {

    }

    @Override
    void shareFileDiskFiles(Context context, FileListViewModel fileList, String cube) {
        if (fileList != null) {
            String sn = fileList.getSn();
            mModel.shareFileDiskFiles(context, sn, cube);
        }
    }

    @Override
    void shareMyReceivedFiles(Context context, ChatType chatType, String source, String target, FileListViewModel fileList) {
        // A null model, or in received mode a null local File, sends nothing and raises no error.
        if (fileList != null && fileList.getFile() != null) {
            String path = fileList.getFile().getAbsolutePath();
            mModel.shareMyReceivedFiles(context, chatType, source, target, path);
        }
    }
}
