/*
 * Declares the view, model and presenter roles for the save-to-disk screen. The activity
 * implements View, SaveToDiskModel implements Model over FileManager, and SaveToDiskPresenter
 * extends Presenter. The presenter sits in the middle, turning the view's requests into model
 * calls and pushing results back.
 */
package com.garsavan.app.ui.filemanager.savedisk;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.viewmodel.FileListViewModel;

import java.io.File;
import java.util.List;

import rx.Observable;

/**
 * Description : 保存到云盘的契约接口
 */
public interface SaveToDiskContract {
    interface View extends BaseView {
        void showLoading(boolean isLoading, String loadingText);

        void showError(String msg);

        void setCurrentFile(FileListViewModel parentFileListViewModel);

        void fillAdapter(List<FileListViewModel> files);
    }

    interface Model extends BaseModel {

        Observable<List<FileListViewModel>> queryFileList(String parentSn);

        Observable<FileListViewModel> queryParentFileBySn(String parentSn);

        /**
         * Takes plain java.io.File objects. The presenter's upload turns the view models into
         * these before calling it.
         */
        void upload(List<File> files, FileListViewModel rootFile);

        boolean isConferenceAttachmentFolder(FileListViewModel file);
    }

    abstract class Presenter extends BasePresenter<View, Model> {

        public abstract void queryFileList(FileListViewModel parentFileListViewModel);

        /**
         * Takes a folder's sn and emits its parent folder. Used when the user steps back up one
         * level.
         */
        abstract Observable<FileListViewModel> queryParentFileBySn(String rootSn);

        abstract void back(FileListViewModel file);

        abstract void upload(List<FileListViewModel> files, FileListViewModel rootFile);

        public abstract boolean isConferenceAttachmentFolder(FileListViewModel file);
    }
}
