/*
 * Runs the model's two requests. On a non-null reply it stores the reply's tenant as the new User
 * through k.a, then calls the view, which repaints from that User. A failed request and a null
 * reply both end in the same failure toast, but only failed requests are logged, with their
 * message, through i.b. Each subscription is handed to mRxManage.a.
 */
package com.garsavan.app.ui.user.userinfor;

import com.ralverel.tools.d.i;
import com.garsavan.app.api.ApiSubscriber;
import com.garsavan.app.c.k;
import com.garsavan.app.data.entity.User;
import com.garsavan.app.data.entity.UserData;

import rx.Subscription;

public class UserInforPresenter extends UserInforContract.Presenter {

    @Override
    public void updateUserInfo(long tenantId, String name, String sex, String career, String busscircle, String mobile, String email, String birthday) {
        // Arguments pass through in contract order.
        Subscription subscription = mModel.updateUserInfo(tenantId, name, sex, career, busscircle, mobile, email, birthday)
                .subscribe(new ApiSubscriber<UserData>() {
                    @Override
                    protected void _onError(String message) {
                        mView.showMsg("修改失败");
                        i.b("修改用户信息出错：" + message );
                    }

                    @Override
                    protected void _onNext(UserData s) {
                        if (s != null){
                            // keep the current token and auth on the returned user
                            String token = k.a().token;
                            User.Auth auth = k.a().auth;
                            // The reply's tenant replaces the stored User outright; only token and
                            // auth are copied over from the old one.
                            User user = s.tenant;
                            user.token = token;
                            user.auth = auth;
                            k.a(user);

                            // updateSuccess closes the sex dialog if it is showing and repaints
                            // the screen.
                            mView.updateSuccess();
                        } else {
                            mView.showMsg("修改失败");
                        }
                    }
                });
        mRxManage.a(subscription);
    }

    /**
     * 上传用户头像
     */
    @Override
    public void uploadUserFace(String tenantId, String token, String filePath) {
        Subscription subscribe = mModel.uploadUserFace(tenantId, token, filePath)
                .subscribe(new ApiSubscriber<UserData>() {
                    @Override
                    protected void _onError(String message) {
                        mView.showMsg("上传头像失败");
                        i.b("上传头像出错：" + message );
                    }

                    @Override
                    protected void _onNext(UserData s) {
                        if (s != null){
                            // Carries over token and auth the same way as updateUserInfo, so both
                            // survive a portrait change.
                            String token = k.a().token;
                            User.Auth auth = k.a().auth;
                            User user = s.tenant;
                            user.token = token;
                            user.auth = auth;
                            k.a(user);

                            // The view repaints from the newly stored User.
                            mView.uploadPortraitSuccess();
                        } else {
                            mView.showMsg("上传头像失败");
                        }
                    }
                });
        mRxManage.a(subscribe);
    }
}
