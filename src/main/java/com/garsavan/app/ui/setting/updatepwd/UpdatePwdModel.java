/*
 * Passes the already-hashed passwords straight to the UserDataManager singleton and returns its
 * Observable of the server reply unchanged.
 */
package com.garsavan.app.ui.setting.updatepwd;

import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.manager.UserDataManager;

import rx.Observable;

public class UpdatePwdModel implements UpdatePwdContract.Model {

    @Override
    public Observable<ResultData> updatePwd(String oldPwd, String newPwd) {
        return UserDataManager.getInstance().updatePassword(oldPwd, newPwd);
    }
}
