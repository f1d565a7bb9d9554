/*
 * Splits the user-info screen into three roles. The Model returns Observables of UserData for a
 * profile update and for a portrait upload. The Presenter drives those two requests, and the View
 * receives messages and success callbacks. In UserInforActivity, each updateUserInfo call fills
 * exactly one field and passes null for the rest.
 */
package com.garsavan.app.ui.user.userinfor;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.entity.UserData;

import rx.Observable;

public interface UserInforContract {

    interface Model extends BaseModel {
        Observable<UserData> updateUserInfo(long userId, String name, String sex, String career, String busscircle, String mobile, String email, String birthday);

        Observable<UserData> uploadUserFace(String tenantId, String token, String filePath);
    }

    interface View extends BaseView {
        void hideLoading();

        void showLoading();

        void showMsg(String msg);

        void updateSuccess();

        void uploadPortraitSuccess();
    }

    abstract class Presenter extends BasePresenter<View, Model> {
        public abstract void updateUserInfo(long userId, String name, String sex, String career, String busscircle, String mobile, String email, String birthday);

        public abstract void uploadUserFace(String tenantId, String token, String filePath);

        /**
         * Does nothing at start; requests begin only when the view calls updateUserInfo or
         * uploadUserFace.
         */
        @Override
        public void onStart() {

        }
    }

}
