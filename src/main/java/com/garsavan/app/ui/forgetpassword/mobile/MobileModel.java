/*
 * Model for phone recovery that forwards each call to the AccountManager singleton and returns its
 * Observable as is. Some names differ from the manager's: getVerificationCode maps to
 * requestVerificationCode and updatePasswordByMobile maps to resetPasswordByMobile, with arguments
 * in the same order.
 */
package com.garsavan.app.ui.forgetpassword.mobile;

import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.data.model.remotemodel.UserData;
import com.garsavan.app.manager.AccountManager;

import rx.Observable;

public class MobileModel implements MobileContract.Model {
    @Override
    public Observable<ResultData<UserData>> checkAccountExist(String account) {
        return AccountManager.getInstance().checkAccountExists(account);
    }

    @Override
    public Observable<ResultData> checkVerificationCode(String mobile, String verifyCode) {
        return AccountManager.getInstance().checkVerificationCode(mobile,verifyCode);
    }

    @Override
    public Observable<ResultData> getVerificationCode(String mobile) {
        return AccountManager.getInstance().requestVerificationCode(mobile);
    }

    @Override
    public Observable<ResultData> updatePasswordByMobile(String mobile,String verifyCode,String password) {
        return AccountManager.getInstance().resetPasswordByMobile(mobile,verifyCode,password);
    }
}
