/*
 * Forwards the user id and address unchanged to the shared VerificationManager instance and
 * returns its Observable as the model's result.
 */
package com.garsavan.app.ui.binding.email;

import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.manager.VerificationManager;

import rx.Observable;

public class BindingEmailModel implements BindingEmailContract.Model {

    @Override
    public Observable<ResultData> verifyEmail(String userId, String email) {
        return VerificationManager.getInstance().verifyEmail(userId, email);
    }
}
