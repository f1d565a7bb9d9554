/*
 * Runs a report submission. The loading dialog is shown before subscribing and hidden on every
 * result or error, and the outcome is mapped to the view's success or failure callback.
 */
package com.garsavan.app.ui.freinddetails.report;

import com.garsavan.app.api.ApiSubscriber;
import com.garsavan.app.data.ResponseState;
import com.garsavan.app.data.entity.ResultData;

import org.json.JSONArray;

import rx.Subscription;

public class ReportPresenter extends ReportContract.Presenter {

    @Override
    public void report(long userId, long groupId, JSONArray jsonArray, String content) {
        mView.showLoading();
        Subscription subscription = mModel.report(userId, groupId, jsonArray, content)
                .subscribe(new ApiSubscriber<ResultData>() {
                    @Override
                    protected void _onError(String error) {
                        mView.hideLoading();
                        mView.onFailed(error);
                    }

                    @Override
                    protected void _onNext(ResultData result) {
                        mView.hideLoading();
                        // A response counts as success only when its state equals
                        // ResponseState.OK's state; any other state reports the fixed text 提交失败
                        // rather than a server message.
                        if(result.state == ResponseState.OK.getState()){
                            mView.onSuccess();
                        }else{
                            mView.onFailed("提交失败");
                        }
                    }
                });

        mRxManage.a(subscription);
    }
}
