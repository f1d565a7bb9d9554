/*
 * Looks up the call peer: it runs the model's cube query on the schedulers RxSchedulers supplies
 * and hands the found user to the view. A failure is only logged and the view is not told. The
 * subscription is added to mRxManager, the presenter's shared subscription holder.
 */
package com.garsavan.app.ui.call;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;
import com.garsavan.app.data.model.remotemodel.UserEntity;

import rx.Subscription;

public class CallPresenter extends CallContract.Presenter {

    @Override
    public void queryCallUser(String cube) {
        Subscription subscription = mModel.queryCallUser(cube)
                .compose(RxSchedulers.<UserEntity>applySchedulers())
                .subscribe(new BaseSubscriber<UserEntity>() {
                    @Override
                    protected void _onError(String message) {
                        Logger.error("查询通话用户出错：" + message);
                    }

                    @Override
                    protected void _onNext(UserEntity userEntity) {
                        mView.showCallUser(userEntity);
                    }
                });
        mRxManager.add(subscription);
    }
}
