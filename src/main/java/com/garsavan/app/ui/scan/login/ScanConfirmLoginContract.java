/*
 * Declares the model, view and presenter roles for the QR confirm-login screen. The login choice
 * travels as a string, and the presenter's onStart does nothing, so work begins only when
 * scanLogin is called.
 */
package com.garsavan.app.ui.scan.login;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.remotemodel.ResultData;

import rx.Observable;

public interface ScanConfirmLoginContract {
    interface Model extends BaseModel{

        Observable<ResultData> scanLogin(String userId, String qrKey, String isLogin);
    }

    interface View extends BaseView{
        void showMsg(String msg);
        void showLoading();
        void hideLoading();

        void loginOrCancelSuccess(boolean isLogin);
    }

    public abstract class Presenter extends BasePresenter<View, Model> {
        @Override
        public void onStart() {
        }

        public abstract void scanLogin(String userId, String qrKey, String isLogin);
    }
}
