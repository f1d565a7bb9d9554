/*
 * Runs the two queries for the group-selection screen. Each one subscribes to the model's
 * observable with the shared schedulers, forwards a successful result to the view, and adds the
 * subscription to mRxManager. Failures are handled differently: a failed group query shows a
 * message to the user, while a failed member query is only logged.
 */
package com.garsavan.app.ui.chat.group.selectgroup;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.data.model.remotemodel.GroupEntity;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;

import java.util.List;

import rx.Subscription;

public class SelectGroupPresenter extends SelectGroupContract.Presenter {

    @Override
    public void onStart() {

    }

    @Override
    public void queryGroupList() {
        Subscription subscribe = mModel.queryGroupList()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseSubscriber<List<GroupEntity>>() {
                    @Override
                    protected void _onError(String message) {
                        mView.showErrorInfo("查询群组失败");
                    }

                    @Override
                    protected void _onNext(List<GroupEntity> groupEntityList) {
                        // Passes the list through as received, and the view ignores it if it is
                        // null or empty.
                        mView.updateListView(groupEntityList);
                    }
                });
        // Tracked in mRxManager together with the presenter's other subscriptions.
        mRxManager.addSubscription(subscribe);
    }

    @Override
    public void queryMemberList(List<Long> userIdList) {
        Subscription subscribe = mModel.queryMemberList(userIdList)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseSubscriber<List<UserEntity>>() {
                    @Override
                    protected void _onError(String message) {
                        // Only logged, so the user sees nothing and the screen stays open with its
                        // selection intact.
                        Logger.error("查询群组成员失败");
                    }

                    @Override
                    protected void _onNext(List<UserEntity> userList) {
                        mView.handleResult(userList);
                    }
                });
        mRxManager.addSubscription(subscribe);
    }

}
