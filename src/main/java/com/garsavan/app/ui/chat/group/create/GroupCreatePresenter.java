/*
 * Runs the two network-backed actions of the group-creation screen: loading the contact list, and
 * creating a group from the chosen member ids and a name. Each call subscribes to an Observable
 * from mModel using the schedulers from RxSchedulers, hands the result to mView, and registers the
 * Subscription with mRxManager.
 */
package com.garsavan.app.ui.chat.group.create;

import com.garsavan.app.data.model.remotemodel.GroupEntity;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;

import java.util.List;

import rx.Subscription;

public class GroupCreatePresenter extends GroupCreateContract.Presenter{
    /**
     * Empty, so this presenter registers no event listeners when it starts.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void queryContactsList(){
        Subscription mSub = mModel.queryContactsList()
                .compose(RxSchedulers.<List<UserEntity>>applySchedulers())
                .subscribe(new BaseSubscriber<List<UserEntity>>() {
                    @Override
                    protected void _onNext(List<UserEntity> contacts) {
                        mView.updateListView(contacts);
                    }

                    @Override
                    protected void _onError(String message) {
                        // The message passed to _onError is dropped, and the view always gets this
                        // fixed text instead.
                        mView.showErrorInfo("查询联系人列表失败");
                    }
                });
        mRxManager.add(mSub);
    }

    @Override
    public void createGroup(List<Long> memberIdList,String groupName){
        Subscription mSub = mModel.createGroup(memberIdList,groupName)
                .compose(RxSchedulers.<GroupEntity>applySchedulers())
                .subscribe(new BaseSubscriber<GroupEntity>() {
                    @Override
                    protected void _onNext(GroupEntity groupEntity) {
                        mView.createGroupSuccess(groupEntity);
                    }

                    @Override
                    protected void _onError(String message) {
                        // As with the contact query, the error detail is replaced by fixed text,
                        // and createGroupSuccess is not called on failure.
                        mView.showErrorInfo("创建群组失败");
                    }

                });
        mRxManager.add(mSub);
    }


}
