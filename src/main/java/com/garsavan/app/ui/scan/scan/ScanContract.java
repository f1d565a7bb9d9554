/*
 * MVP contract for the scan-login step: a View that receives result callbacks, a Model that
 * returns the request as an Observable of ResultData, and an abstract Presenter that links them
 * through scanLogin, with onStart doing nothing.
 */
package com.garsavan.app.ui.scan.scan;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.remotemodel.ResultData;

import rx.Observable;

public interface ScanContract {

    interface View extends BaseView{
        void showLoading();
        void hideLoading();
        void showMsg(String msg);
        void isSuccessLogin(boolean isSuccessLogin);
        void isScanSuccess(boolean isScanSuccess);
    }

    interface Model extends BaseModel{
        /**
         * confirmLogin is a string; ScanActivity passes "false".
         */
        Observable<ResultData> scanLogin(String userId, String qrKey, String confirmLogin);
    }

    abstract class Presenter extends BasePresenter<View,Model>{
        @Override
        public void onStart() {

        }
        public abstract void scanLogin(String userId, String qrKey, String confirmLogin);
    }

}
