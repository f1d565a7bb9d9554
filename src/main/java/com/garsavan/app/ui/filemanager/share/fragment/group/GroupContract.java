/*
 * Declares the three roles for the share-to-group picker: the model supplies the group list as an
 * Observable, and the presenter subscribes to it and passes the result or the error text to the
 * view.
 */
package com.garsavan.app.ui.filemanager.share.fragment.group;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.viewmodel.GroupListViewModel;

import java.util.List;

import rx.Observable;

/**
 * 选择群组契约
 */

public interface GroupContract {

    interface View extends BaseView {

        void updateView(List<GroupListViewModel> list);

        void showErrorInfo(String error);
    }

    abstract class Presenter extends BasePresenter<GroupContract.View, GroupContract.Model> {

        public abstract void queryGroupList();

    }

    interface Model extends BaseModel {

        Observable<List<GroupListViewModel>> queryGroupList();

    }
}
