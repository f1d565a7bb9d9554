package com.garsavan.app.ui.user.freinddetail.report;

import com.garsavan.app.data.model.ResponseState;
import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;

import org.json.JSONArray;

import rx.Subscription;

/**
 * Runs a report request: it shows loading and subscribes to the model's observable through the
 * shared scheduler transformer. A reply whose state equals ResponseState.OK's state triggers
 * onSuccess; any other state or an error triggers onFailed. The subscription is added to
 * mRxManager.
 */
public class ReportPresenter extends ReportContract.Presenter {
    @Override
    public void report(long userId, long groupId, JSONArray category, String description) {
        mView.showLoading();
        Subscription subscription = mModel.report(userId, groupId, category, description)
                .compose(RxSchedulers.<ResultData>applySchedulers())
                .subscribe(new BaseSubscriber<ResultData>() {
                    @Override
                    protected void _onNext(ResultData result) {
                        // Loading is hidden before the view is told the outcome; a non-OK state
                        // shows a fixed message, while an error in _onError passes the
                        // subscriber's message through.
                        mView.hideLoading();
                        if (result.state == ResponseState.OK.getState()) {
                            //提交成功，退出
                            mView.onSuccess();
                        } else {
                            mView.onFailed("提交失败");
                        }
                    }

                    @Override
                    protected void _onError(String message) {
                        mView.hideLoading();
                        mView.onFailed(message);
                    }
                });
        mRxManager.add(subscription);
    }
}
