/*
 * Passes each request straight to the UserDataManager singleton and returns its observable
 * unchanged, keeping the argument order it was given.
 */
package com.garsavan.app.ui.register.email;

import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.data.model.remotemodel.UserData;
import com.garsavan.app.manager.UserDataManager;

import rx.Observable;

/**
 * 邮箱注册
 */

public class RegisterByEmailModel implements RegisterByEmailContract.Model {

    @Override
    public Observable<ResultData<UserData>> isUserExist(String email) {
        return UserDataManager.getInstance().isUserExist(email);
    }

    @Override
    public Observable<ResultData> registerByEmail(String name, String pwd, String email) {
        return UserDataManager.getInstance().registerByEmail(name,pwd,email);
    }
}
