/*
 * Defines the model, presenter and view roles for the received-files screen. The model supplies an
 * Observable list, the presenter loads it, and the view shows it, toggles checkboxes and
 * select-all, and shows or hides loading.
 */
package com.garsavan.app.ui.filemanager.filereceive;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.viewmodel.FileListViewModel;

import java.util.List;

import rx.Observable;

public interface FileReceiveContract {
    interface View extends BaseView {

        void IsShowCheck(boolean isSelect);

        void isSelectAll(boolean selectAll);

        void fillAdapter(List<FileListViewModel> files);

        void showLoading();

        void hideLoading();
    }

    abstract class Presenter extends BasePresenter<View, Model> {
        public abstract void getMyReceiveData();
    }

    interface Model extends BaseModel {
        Observable<List<FileListViewModel>> getReceivedData();
    }
}
