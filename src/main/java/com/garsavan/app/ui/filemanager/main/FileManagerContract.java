/*
 * Declares the three roles of the file manager screen. The View exposes the multi-select header,
 * counts, loading dialog and errors to the fragments and presenter. The Model works on
 * FileListViewModel lists for delete, download and rename. The Presenter takes the page fragments
 * themselves, reads their checked files, and answers the checks the activity makes before acting:
 * folders in a selection, duplicate names and the conference-attachment folder.
 */
package com.garsavan.app.ui.filemanager.main;

import android.app.Activity;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.viewmodel.FileListViewModel;
import com.garsavan.app.ui.filemanager.filedisk.FileDiskFragment;
import com.garsavan.app.ui.filemanager.filereceive.FileReceiveFragment;

import java.util.List;

/**
 * 文件管理主界面契约类：两个标签页（我的云盘、我收到的文件）的多选头部和底部操作栏
 */
public interface FileManagerContract {
    interface View extends BaseView {
        /**
         * Records whether the disk page wants the selection header; showHeadAndFootView reads it
         * before showing anything.
         */
        void setFileDiskShowHead(boolean isShow);

        void setMyReceivedShowHead(boolean isShow);

        void showHeadAndFootView();

        void setFileDiskSelectedNum(int num);

        void setMyReceivedSelectedNum(int num);

        void showLoading(boolean isLoading, String loadingText);

        void hideHeadFootViewAndCheckBox();

        void showError(String msg);
    }

    interface Model extends BaseModel {
        void deleteInFileDisk(FileListViewModel file);

        void deleteInFileDisk(List<FileListViewModel> files);

        void deleteMyReceive(List<FileListViewModel> files);

        void downLoad(List<FileListViewModel> files);

        void rename(FileListViewModel file, String name);

        boolean isConferenceAttachmentFolder(FileListViewModel file);
    }

    /**
     * Operations take fragments rather than file lists, so the presenter itself pulls the checked
     * items out of each page.
     */
    abstract class Presenter extends BasePresenter<View, Model> {
        public abstract void deleteInFileDisk(FileDiskFragment fragment);

        public abstract void deleteMyReceive(FileReceiveFragment fragment);

        public abstract void downLoad(FileDiskFragment fragment);

        public abstract void saveToDisk(FileReceiveFragment fragment);

        public abstract void shareFileDisk(FileDiskFragment fragment, Activity activity);

        public abstract void shareMyReceive(FileReceiveFragment fragment, Activity activity);

        public abstract List<FileListViewModel> getFileDiskCheckedFiles(FileDiskFragment fragment);

        /**
         * Called by the rename dialog with the disk fragment's full list to reject a name that is
         * already taken.
         */
        public abstract boolean isDupName(FileListViewModel file, String name, List<FileListViewModel> files);

        public abstract void rename(FileListViewModel file, String name);

        public abstract boolean containFolder(List<FileListViewModel> files);

        public abstract boolean isConferenceAttachmentFolder(FileListViewModel file);
    }
}
