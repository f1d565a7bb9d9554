/*
 * Requests verification of an email address and maps the reply to the view. Both
 * BindingEmailActivity and SendEmailSuccessActivity use it, so verifySuccess() does something
 * different on each screen.
 */
package com.garsavan.app.ui.binding.email;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.data.model.ResponseState;
import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;

import rx.Subscription;

public class BindingEmailPresenter extends BindingEmailContract.Presenter {

    @Override
    public void verifyEmail(String userId, String email) {
        Subscription subscription = mModel.verifyEmail(userId, email)
                .compose(RxSchedulers.<ResultData>applySchedulers())
                .subscribe(new BaseSubscriber<ResultData>() {
                    @Override
                    protected void _onError(String message) {
                        // Errors are logged and reported with the same generic failure text used
                        // for unknown states.
                        Logger.e("邮箱验证出错：" + message);
                        mView.showMsg("邮箱发送失败");
                    }

                    @Override
                    protected void _onNext(ResultData resultData) {
                        // OK calls verifySuccess(). The two address-in-use states show their own
                        // ResponseState messages, and every other state shows the generic failure
                        // text.
                        if (resultData.state == ResponseState.OK.state) {
                            mView.verifySuccess();
                        } else if (resultData.state == ResponseState.USER_EMAIL_EXISTED.state) {
                            mView.showMsg(ResponseState.USER_EMAIL_EXISTED.msg);
                        } else if (resultData.state == ResponseState.USER_EMAIL_EXISTED1.state) {
                            mView.showMsg(ResponseState.USER_EMAIL_EXISTED1.msg);
                        } else {
                            mView.showMsg("邮箱发送失败");
                        }
                    }
                });
        mRxManager.add(subscription);
    }

}
