/*
 * Declares the MVP contract for the friends screen. The view receives the helper user, the
 * contacts list, loading toggles and error text. The presenter queries the helper user by cube,
 * queries the contacts and deletes one contact. The model's deleteContacts takes and emits lists
 * of ids, so the presenter wraps a single id.
 */
package com.garsavan.app.ui.contacts.mefriends;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.viewmodel.ContactsListViewModel;

import java.util.List;

import rx.Observable;

public interface ContactsContract {

    interface View extends BaseView {

        void updateMeHelperUser(UserEntity user);

        void updateListView(List<ContactsListViewModel> contactsList);

        void showLoading();

        void hideLoading();

        void showErrorInfo(String errorInfo);
    }


    abstract class Presenter extends BasePresenter<ContactsContract.View, ContactsContract.Model> {

        public abstract void queryMeHelperUser(String userCube);

        public abstract void queryContactsList();

        public abstract void deleteContacts(long userId, String userCube);
    }

    interface Model extends BaseModel {

        Observable<UserEntity> queryMeHelperUser(String userCube);

        Observable<List<ContactsListViewModel>> queryContactsList();

        Observable<List<Long>> deleteContacts(List<Long> userIds);



    }
}
