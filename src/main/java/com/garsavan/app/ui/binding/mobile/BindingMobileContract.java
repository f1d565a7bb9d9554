/*
 * Defines the three-part contract for the mobile-binding screen. The presenter runs each operation
 * through a Model method that returns an rx Observable of ResultData, then reports the outcome to
 * the View through the callbacks declared here. The activity implements View,
 * BindingMobilePresenter extends Presenter and BindingMobileModel implements Model.
 */
package com.garsavan.app.ui.binding.mobile;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.data.model.remotemodel.UserData;

import rx.Observable;

public interface BindingMobileContract {
    /**
     * Callbacks the presenter calls after each reply. mobileExist and mobileInExist split the
     * outcome of the account check, and verifyCodeSuccess receives back the code that passed so
     * the next step can use it.
     */
    public interface View extends BaseView{

        /**
         * 展示msg
         * @param msg
         */
        void showMsg(String msg);

        /**
         * 账户不存在
         */
        void mobileInExist(String mobileNumber);

        /**
         * 账户存在
         */
        void mobileExist(String mobileNumber);

        /**
         * 验证码倒计时
         */
        void countDown();

        /**
         * 验证码验证成功
         * @param verifyCode
         */
        void verifyCodeSuccess(String verifyCode);

        /**
         * 手机号验证成功
         */
        void verifyMobileSuccess();
    }

    /**
     * Each operation starts a request and returns nothing; its outcome reaches the screen only
     * through View callbacks.
     */
    public abstract static class Presenter extends BasePresenter<View,Model>{
        /**
         * 获取验证码
         * @param mobileNumber
         */
        public abstract void getVerificationCode(final String mobileNumber);

        /**
         * 检验验证码
         * @param mobileNumber
         * @param verifyCode
         */
        public abstract void checkVerificationCode(final String mobileNumber,final String verifyCode);

        /**
         * 校验账号是否存在
         * @param account
         */
        public abstract void checkAccountExist(final String account);

        /**
         * 验证手机号
         * @param tenantId
         * @param mobileNumber
         * @param verifyCode
         */
        public abstract void verifyMobile(final String tenantId, final String mobileNumber, final String verifyCode);

        /**
         * Nothing is requested when the presenter starts; every request begins from a View action.
         */
        @Override
        public void onStart() {

        }
    }

    /**
     * Each method returns an Observable whose ResultData state field the presenter compares with
     * ResponseState values.
     */
    public interface Model extends BaseModel {
        /**
         * 获取验证码
         * @param mobileNumber
         * @return
         */
        Observable<ResultData> getVerificationCode(final String mobileNumber);

        /**
         * 检查验证码
         * @param mobileNumber
         * @param verifyCode
         * @return
         */
        Observable<ResultData> checkVerificationCode(final String mobileNumber, final String verifyCode);

        /**
         * 校验账号是否存在
         * @param account
         */
        public Observable<ResultData<UserData>> checkAccountExist(final String account);

        /**
         * 验证手机号
         * @param tenantId
         * @param mobileNumber
         * @param verifyCode
         */
        public Observable<ResultData<UserData>> verifyMobile(final String tenantId, final String mobileNumber,final String verifyCode);

    }
}
