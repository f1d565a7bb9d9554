/*
 * Declares the presenter, view and model roles of mobile sign-up. The presenter has an existence
 * check, a code request and registration. The view gets callbacks for the countdown, the get-code
 * button, an already-used number, messages and success. The model returns Rx observables of server
 * results.
 */
package com.garsavan.app.ui.register.mobile;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.data.model.remotemodel.UserData;

import rx.Observable;

/**
 * 手机号注册
 */
public interface RegisterByMobileContract {
    abstract class Presenter extends BasePresenter<View, Model> {
        @Override
        public void onStart() {

        }

        public abstract void isUserExist(String mobile);//是否注册

        public abstract void getVerificationCode(String mobile);//获取验证码

        /**
         * Takes six strings in a fixed order, the same order that the model's registerByMobile
         * takes.
         */
        public abstract void registerByMobile(String name, String email, String mobile, String verifyCode, String sex, String password);

    }

    interface View extends BaseView {

        void countDown();//验证码获取成功，开始计时

        void enableBtn();//启用获取验证码按钮

        void mobileHasRegister();//手机号已被注册，请直接登录或找回密码

        void showMsg(String msg);

        void successRegister();//注册成功
    }

    interface Model extends BaseModel {
        Observable<ResultData<UserData>> isUserExist(String mobile);

        Observable<ResultData> getVerificationCode(String extra);

        Observable<ResultData> registerByMobile(String name,String email,String mobile,String verifyCode,String sex,String password);

    }
}
