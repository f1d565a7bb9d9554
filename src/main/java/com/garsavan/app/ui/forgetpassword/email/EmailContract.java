/*
 * Defines the three roles of the email recovery flow. Presenter drives it through
 * checkEmailExisted and updatePasswordByEmail, Model returns each server call as an rx Observable
 * of ResultData, and View reports back with messages or a sent confirmation.
 */
package com.garsavan.app.ui.forgetpassword.email;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.remotemodel.ResultData;

import rx.Observable;

public interface EmailContract {

    abstract class Presenter extends BasePresenter<View,Model>{

        @Override
        public void onStart() {

        }

        public abstract void checkEmailExisted(String email);

        public abstract void updatePasswordByEmail(String email);

    }

    interface Model extends BaseModel{

        Observable<ResultData> checkEmailExisted(String email);

        Observable<ResultData> updatePasswordByEmail(String email);
    }

    interface View extends BaseView{
        void showMsg(String msg);

        void emailHasSend(String email);
    }
}
