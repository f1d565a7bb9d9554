/*
 * Declares the three roles of email sign-up: an abstract presenter with an empty onStart and two
 * steps, the view callbacks it reports to, and a model that returns Rx observables of server
 * results.
 */
package com.garsavan.app.ui.register.email;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.data.model.remotemodel.UserData;

import rx.Observable;

/**
 *
 * 邮箱注册
 */
public interface RegisterByEmailContract {
    abstract class Presenter extends BasePresenter<View, Model> {
        @Override
        public void onStart() {

        }

        public abstract void isUserExist(String email, String pwd);

        public abstract void registerByEmail(String email, String pwd);

    }

    interface View extends BaseView {

        void emailHasRegister();//已被注册，请直接登录或找回密码

        void showMsg(String msg);

        void successRegister();//注册成功

    }

    interface Model extends BaseModel {
        Observable<ResultData<UserData>> isUserExist(String email);

        /**
         * Arguments go in the order name, password, email, unlike the presenter's email, password.
         */
        Observable<ResultData> registerByEmail(String name,String pwd,String email);

    }
}
