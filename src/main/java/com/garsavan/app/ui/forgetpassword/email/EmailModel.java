/*
 * Thin Model for email recovery that hands each call to the AccountManager singleton and returns
 * its Observable unchanged, so the presenter does all composing and subscribing.
 */
package com.garsavan.app.ui.forgetpassword.email;

import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.manager.AccountManager;

import rx.Observable;

public class EmailModel implements EmailContract.Model{

    @Override
    public Observable<ResultData> checkEmailExisted(String email) {
        return AccountManager.getInstance().checkEmailExists(email);
    }

    @Override
    public Observable<ResultData> updatePasswordByEmail(String email) {
        return AccountManager.getInstance().resetPasswordByEmail(email);
    }
}
