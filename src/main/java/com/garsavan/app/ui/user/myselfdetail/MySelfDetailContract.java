/*
 * Defines the MVP contract for the profile screen. Model returns RxJava Observables to fetch the
 * user detail and to update the face, sex and birthday, Presenter offers the same four operations,
 * and View receives the results plus loading and error signals. The activity implements View,
 * MySelfDetailModel implements Model and MySelfDetailPresenter extends Presenter.
 */
package com.garsavan.app.ui.user.myselfdetail;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.viewmodel.UserDetailViewModel;

import rx.Observable;

public interface MySelfDetailContract {

    interface Model extends BaseModel {
        Observable<UserDetailViewModel> queryUserDetail(long id);

        /**
         * imgPath is a local file path, not a Uri.
         */
        Observable<UserEntity> uploadUserFace(long id, String imgPath);

        Observable<UserEntity> updateUserSex(long id, int sex);

        Observable<UserEntity> updateUserBirthday(long id, String birthday);
    }

    interface View extends BaseView {
        void updateView(UserDetailViewModel userDetailViewModel);

        void showErrorInfo(String message);

        void uploadHeadSuccess(String face);

        void updateSex(int sex);

        void updateBirthday(String birthday);

        /**
         * The presenter brackets only the avatar upload with showLoading and hideLoading.
         */
        void showLoading();

        void hideLoading();
    }

    abstract class Presenter extends BasePresenter<MySelfDetailContract.View, MySelfDetailContract.Model> {
        public abstract void queryUserDetail(long id);

        public abstract void uploadUserFace(long id, String imgPath);

        public abstract void updateUserSex(long id, int sex);

        public abstract void updateUserBirthday(long id, String birthday);
    }
}
