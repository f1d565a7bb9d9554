/*
 * Forwards both contract calls to ApiUtil. It converts the numeric user id to a string for
 * updateUserInfo and passes the upload arguments through unchanged.
 */
package com.garsavan.app.ui.user.userinfor;

import com.garsavan.app.api.ApiUtil;
import com.garsavan.app.data.entity.UserData;

import rx.Observable;

public class UserInforModel implements UserInforContract.Model {
    @Override
    public Observable<UserData> updateUserInfo(long tenantId, String name, String sex, String career, String busscircle, String mobile, String email, String birthday) {
        return ApiUtil.updateUserInfo(String.valueOf(tenantId), name, sex, career, busscircle, mobile, email, birthday);
    }

    @Override
    public Observable<UserData> uploadUserFace(String tenantId, String token, String filePath) {
        return ApiUtil.uploadUserFace(tenantId, token, filePath);
    }
}
