/*
 * Supplies the binding screen's network calls by passing each argument straight to the
 * VerificationManager or UserDataManager singleton and returning its Observable unchanged, with no
 * state of its own.
 */
package com.garsavan.app.ui.binding.mobile;

import com.garsavan.app.manager.VerificationManager;
import com.garsavan.app.manager.UserDataManager;
import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.data.model.remotemodel.UserData;

import rx.Observable;

public class BindingMobileModel implements BindingMobileContract.Model {

    @Override
    public Observable<ResultData> getVerificationCode(String mobileNumber) {
        return VerificationManager.getInstance().getVerificationCode(mobileNumber);
    }

    @Override
    public Observable<ResultData> checkVerificationCode(String mobileNumber, String verifyCode) {
        return VerificationManager.getInstance().checkVerificationCode(mobileNumber, verifyCode);
    }

    /**
     * The account check is the only call routed through UserDataManager; the other three go to
     * VerificationManager.
     */
    @Override
    public Observable<ResultData<UserData>> checkAccountExist(String account) {
        return UserDataManager.getInstance().checkAccountExist(account);
    }

    @Override
    public Observable<ResultData<UserData>> verifyMobile(String tenantId, String mobileNumber, String verifyCode) {
        return VerificationManager.getInstance().verifyMobile(tenantId, mobileNumber, verifyCode);
    }
}
