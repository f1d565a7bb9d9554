/*
 * Loads a contact's details for the friend-detail screen. getUserDetail shows the view's loading
 * state, asks the model for a UserDetailViewModel observable and runs it through the shared
 * scheduler transformer. Each non-null result goes to the view, and any failure shows a fixed
 * error message. The subscription is registered with mRxManager alongside the presenter's other
 * work.
 */
package com.garsavan.app.ui.user.freinddetail;

import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.viewmodel.UserDetailViewModel;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;

import rx.Subscription;

/**
 * Describe:联系人详情
 */
public class FriendDetailPresenter extends FriendDetailContract.Presenter {
    @Override
    public void getUserDetail(long friendId, String account) {
        mView.showLoading();
        // The loading indicator is shown before subscribing and hidden in onCompleted or _onError below.
        Subscription subscription = mModel.getUserDetail(friendId, account)
                .compose(RxSchedulers.<UserDetailViewModel>applySchedulers())
                .subscribe(new BaseSubscriber<UserDetailViewModel>() {
                    @Override
                    protected void _onError(String message) {
                        mView.hideLoading();
                        mView.showErrorInfo("查询用户信息失败");
                    }

                    @Override
                    protected void _onNext(UserDetailViewModel userEntity) {
                        // A null emission is skipped and the view keeps its current content;
                        // loading is still hidden when the stream completes.
                        if (userEntity != null) {
                            mView.updateView(userEntity);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        mView.hideLoading();
                    }
                });
        mRxManager.add(subscription);
    }

    @Override
    public void deleteUser(UserEntity friend) {

    }
}
