/*
 * Declares the friend-detail MVP contract. The view shows loading and renders either a
 * UserDetailViewModel or an error message. The presenter fetches details by id or cube and deletes
 * a user, and the model exposes both operations as Observables. onStart does nothing.
 */
package com.garsavan.app.ui.user.freinddetail;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.remotemodel.DeleteContactsData;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.viewmodel.UserDetailViewModel;

import rx.Observable;

public interface FriendDetailContract {

    interface View extends BaseView {

        void showLoading();

        void hideLoading();

        void updateView(UserDetailViewModel mUserDetailViewModel);

        void showErrorInfo(String errorMsg);
    }

    abstract class Presenter extends BasePresenter<View, Model> {

        public abstract void getUserDetail(long userId, String userCube);

        public abstract void deleteUser(UserEntity entity);

        @Override
        public void onStart() {
        }
    }

    interface Model extends BaseModel {

        /**
         * Both userId and userCube are passed; the model picks which one to look up by.
         */
        Observable<UserDetailViewModel> getUserDetail(long userId, String userCube);

        Observable<DeleteContactsData> deleteUser(UserEntity entity);
    }

}
