/*
 * Loads a group's members for the mention picker and forwards either the list or a fixed error
 * text to the view.
 */
package com.garsavan.app.ui.chat.group.at;

import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;

import java.util.List;

import rx.Subscription;

public class AtPresenter extends AtContract.Presenter {
    @Override
    public void onStart() {
    }

    @Override
    public void queryGroupMemberList(long groupId) {
        Subscription subscription = mModel.queryGroupMemberList(groupId)
                .compose(RxSchedulers.<List<UserEntity>>applySchedulers())
                .subscribe(new BaseSubscriber<List<UserEntity>>() {
                    @Override
                    protected void _onNext(List<UserEntity> userEntities) {
                        mView.showGroupMemberList(userEntities);
                    }

                    @Override
                    protected void _onError(String message) {
                        // The incoming message is ignored, and the same fixed failure text is
                        // always shown.
                        mView.showErrorInfo("查询群组成员失败");
                    }
                });

        // The subscription is handed to mRxManager instead of being kept in a field.
        mRxManager.add(subscription);
    }
}
