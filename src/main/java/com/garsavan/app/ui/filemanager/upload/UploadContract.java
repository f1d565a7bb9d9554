/*
 * Contract for the upload screen. The view exposes no methods, while the presenter and the model
 * each take the selected files and the target folder and return nothing.
 */
package com.garsavan.app.ui.filemanager.upload;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.viewmodel.FileListViewModel;

import java.io.File;
import java.util.List;

public interface UploadContract {

    interface Model extends BaseModel {
        void upload(List<File> files, FileListViewModel parentInfo);
    }

    interface View extends BaseView {

    }

    abstract class Presenter extends BasePresenter<View, Model> {
        public abstract void upload(List<File> files, FileListViewModel parentInfo);
    }
}
