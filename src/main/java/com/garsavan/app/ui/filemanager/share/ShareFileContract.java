/*
 * Declares the view, model and presenter roles for the share screen. The presenter takes a
 * FileListViewModel and reduces it to plain values, an sn or a file path, before calling the
 * model. Its abstract methods are package-private, so only classes in this package can call them.
 */
package com.garsavan.app.ui.filemanager.share;

import android.content.Context;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.ChatType;
import com.garsavan.app.data.model.viewmodel.FileListViewModel;

/**
 * 分享到
 */
public interface ShareFileContract {

    interface View extends BaseView {
        void showErrorInfo(String msg);
    }

    interface Model extends BaseModel {
        void shareFileDiskFiles(Context context, String sn, String cube);
        void shareMyReceivedFiles(Context context, ChatType chatType, String source, String target, String path);
    }

    abstract class Presenter extends BasePresenter<View, Model> {
        abstract void shareFileDiskFiles(Context context, FileListViewModel fileList, String cube);
        abstract void shareMyReceivedFiles(Context context, ChatType chatType, String source, String target, FileListViewModel fileList);
    }
}
