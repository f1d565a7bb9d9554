/*
 * Submits feedback through the model and maps the result onto the view: loading shows first, and
 * each outcome hides it before reporting success or failure.
 */
package com.garsavan.app.ui.user.feedback;

import com.garsavan.app.data.model.ResponseState;
import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;

import rx.Subscription;

public class FeedBackPresenter extends FeedBackContract.Presenter {

    @Override
    public void submitFeedback(String email, String content) {
        mView.showLoading();
        Subscription subscription = mModel.submitFeedback(email, content)
                .compose(RxSchedulers.<ResultData>applySchedulers())
                .subscribe(new BaseSubscriber<ResultData>() {
                    @Override
                    protected void _onError(String message) {
                        mView.hideLoading();
                        mView.onFailed(message);
                    }

                    @Override
                    protected void _onNext(ResultData resultData) {
                        mView.hideLoading();
                        // Only a state equal to ResponseState.OK counts as success; any other
                        // state, even in a response that arrived normally, reports the generic
                        // failure text.
                        if (resultData.state == ResponseState.OK.getState()) {
                            mView.onSuccess();
                        } else {
                            mView.onFailed("提交失败");
                        }
                    }
                });
        // The subscription is handed to mRxManager from BasePresenter, so it is tracked with the
        // presenter's other subscriptions.
        mRxManager.add(subscription);
    }
}
