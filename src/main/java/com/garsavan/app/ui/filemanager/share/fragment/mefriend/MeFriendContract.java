/*
 * Declares the roles for the share-to-friend picker: the model supplies contacts as an Observable,
 * and the presenter subscribes and gives the view either the list or an error message.
 */
package com.garsavan.app.ui.filemanager.share.fragment.mefriend;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.viewmodel.ContactsListViewModel;

import java.util.List;

import rx.Observable;

/**
 * 选择好友契约
 */

public interface MeFriendContract {

    interface View extends BaseView {

        void updateView(List<ContactsListViewModel> list);

        void showErrorInfo(String error);
    }

    abstract class Presenter extends BasePresenter<View, Model> {

        public abstract void queryContactsList();

    }

    interface Model extends BaseModel {

        Observable<List<ContactsListViewModel>> queryContactsList();
    }
}
