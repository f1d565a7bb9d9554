/*
 * Declares the three roles of the quick-join screen. The View receives loading, failure,
 * account-lookup and join-success callbacks. The Presenter takes the two user actions, and the
 * Model returns each remote call as an rx Observable for the presenter to subscribe to.
 */
package com.garsavan.app.ui.conference.quickconference;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.data.model.remotemodel.UserData;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.viewmodel.QuickConferenceViewModel;

import rx.Observable;

public interface QuickConferenceContract {
    interface View extends BaseView {
        void showLoading(String title);

        void hideLoading();

        void onFail(String msg);

        /**
         * Receives null when the lookup returns a non-OK state, which tells the view the account
         * was not found.
         */
        void onCheckAccountResult(UserEntity userEntity);

        void onSuccessJoinConference(QuickConferenceViewModel quickConference);
    }

    abstract class Presenter extends BasePresenter<View, Model> {
        //验证账号是否存在
        public abstract void checkAccountExist(String account);

        //加入会议
        public abstract void joinConference(String number, String password, String displayName, String account);
    }

    interface Model extends BaseModel {
        //验证账号是否存在
        Observable<ResultData<UserData>> checkAccountExist(String account);

        //加入会议
        Observable<QuickConferenceViewModel> joinConference(String number, String password, String displayName, String account);
    }
}
