/*
 * Groups the types behind the password change. The presenter holds a View and a Model through
 * BasePresenter, the Model returns the server reply as an Observable, and the View receives
 * messages and the success signal.
 */
package com.garsavan.app.ui.setting.updatepwd;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.remotemodel.ResultData;

import rx.Observable;

public interface UpdatePwdContract {
    interface Model extends BaseModel {
        Observable<ResultData> updatePwd(String oldPwd, String newPwd);
    }

    interface View extends BaseView {
        void hideLoading();

        void showLoading();

        void showMsg(String msg);

        void updateSuccess();
    }

    abstract class Presenter extends BasePresenter<View, Model> {

        /**
         * Starting does nothing; the request runs only when updatePwd is called.
         */
        @Override
        public void onStart() {
        }

        public abstract void updatePwd(String oldPwd, String newPwd);
    }
}
