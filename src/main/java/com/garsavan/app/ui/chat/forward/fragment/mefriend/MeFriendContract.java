/*
 * Defines the view, model and presenter roles for the forward screen's friend list. The presenter
 * asks the model for an Observable of contacts and passes the results or an error text back to the
 * view.
 */
package com.garsavan.app.ui.chat.forward.fragment.mefriend;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.viewmodel.ContactsListViewModel;

import java.util.List;

import rx.Observable;

public interface MeFriendContract {

    interface View extends BaseView {
        void showErrorInfo(String info);

        void updateView(List<ContactsListViewModel> contactsViewModelList);
    }

    interface Model extends BaseModel {
        Observable<List<ContactsListViewModel>> queryContactsList();
    }

    /**
     * mView and mModel, typed by these two interfaces, are fields inherited from BasePresenter
     * that concrete presenters use.
     */
    abstract class Presenter extends BasePresenter<View, Model> {
        public abstract void queryContactsList();
    }
}
