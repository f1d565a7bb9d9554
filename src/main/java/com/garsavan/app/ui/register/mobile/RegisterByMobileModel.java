package com.garsavan.app.ui.register.mobile;

import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.data.model.remotemodel.UserData;
import com.garsavan.app.manager.UserDataManager;

import rx.Observable;

/**
 * Delegates each call unchanged to the UserDataManager singleton's methods. No validation,
 * caching or threading is done here.
 */
public class RegisterByMobileModel implements RegisterByMobileContract.Model {
    public RegisterByMobileModel() {
    }

    @Override
    public Observable<ResultData> getVerificationCode(String account) {
        return UserDataManager.getInstance().getVerificationCode(account);
    }

    @Override
    public Observable<ResultData<UserData>> isUserExist(String account) {
        return UserDataManager.getInstance().isUserExist(account);
    }

    @Override
    public Observable<ResultData> registerByMobile(String name, String email, String mobile, String verifyCode, String sex, String password) {
        // The arguments are passed in the order received.
        return UserDataManager.getInstance().registerByMobile(name,email, mobile, verifyCode, sex, password);
    }
}
