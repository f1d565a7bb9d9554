/*
 * Binds the profile edit screen, its data source and its presenter: the View gets loading, error
 * and one success callback per field, the Model returns an Observable of UserEntity per update,
 * and the Presenter declares the three matching update calls the View invokes.
 */
package com.garsavan.app.ui.user.modify;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.remotemodel.UserEntity;

import rx.Observable;

/**
 * 修改个人信息
 */
public interface ModifySelfInfoContract {
    interface View extends BaseView {
        void showLoading();

        void hideLoading();

        void showErrorInfo(String msg);

        void updateNameSuccess();

        void updateEmailSuccess();

        void updateMobileSuccess();
    }

    interface Model extends BaseModel {
        Observable<UserEntity> updateName(long userId, String newName);

        Observable<UserEntity> updateEmail(long userId, String email);

        Observable<UserEntity> updateMobile(long userId, String newMobile);
    }

    abstract class Presenter extends BasePresenter<View, Model> {
        public abstract void updateName(long userId, String newName);

        public abstract void updateEmail(long userId, String email);

        public abstract void updateMobile(long userId, String newMobile);
    }
}
