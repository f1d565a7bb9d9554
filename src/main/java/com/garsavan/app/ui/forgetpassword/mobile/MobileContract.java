/*
 * Defines the roles of phone recovery. Presenter exposes four server steps: account check, code
 * request, code check and password reset. Model returns each step as an rx Observable, and View
 * receives messages, step results and button state. MobileActivity and MobileActivity2 both
 * implement this View, each filling in the callbacks for its own step.
 */
package com.garsavan.app.ui.forgetpassword.mobile;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.data.model.remotemodel.UserData;

import rx.Observable;

public interface MobileContract {

    abstract class Presenter extends BasePresenter<View,Model>{

        @Override
        public void onStart() {

        }

        public abstract void checkAccountExist(String mobile);

        public abstract void checkVerificationCode(String mobile, String verifyCode);

        public abstract void getVerificationCode(String mobile);

        public abstract void updatePasswordByMobile(String mobile,String verifyCode,String password);
    }

    interface Model extends BaseModel{

        /**
         * Only this call is typed with UserData; the other three return a raw ResultData.
         */
        Observable<ResultData<UserData>> checkAccountExist(String mobile);

        Observable<ResultData> checkVerificationCode(String mobile, String verifyCode);

        Observable<ResultData> getVerificationCode(String mobile);

        Observable<ResultData> updatePasswordByMobile(String mobile,String verifyCode,String password);
    }

    interface View extends BaseView{
        void showMsg(String msg);

        void verifyCodeSuccess();

        void modifySuccess();

        void countDown();

        void setBtnEnable(boolean enable);
    }


}
