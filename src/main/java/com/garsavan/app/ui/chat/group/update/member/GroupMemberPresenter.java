/*
 * Turns the three model streams into view updates. Each method shows loading, subscribes to the
 * model Observable through RxSchedulers.applySchedulers, and stores the Subscription in
 * mRxManager. Results reach the view through BaseSubscriber's _onNext and _onError hooks, with
 * onCompleted hiding the loading state. For add and delete, a non-null GroupEntity closes the
 * screen and a null one shows a failure message. Contact results are handed to showContactsList as
 * received.
 */
package com.garsavan.app.ui.chat.group.update.member;

import com.garsavan.app.data.model.remotemodel.GroupEntity;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;

import java.util.List;

import rx.Subscription;

public class GroupMemberPresenter extends GroupMemberContract.Presenter {

    /**
     * Nothing is requested here. The add screen starts the contact query itself from initData.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void queryContactsList() {
        // hideLoading is reached through onCompleted, and the error path also shows a message.
        mView.showLoading();
        Subscription subscription = mModel.queryContactsList()
                .compose(RxSchedulers.<List<UserEntity>>applySchedulers())
                .subscribe(new BaseSubscriber<List<UserEntity>>() {
                    @Override
                    protected void _onError(String message) {
                        mView.hideLoading();
                        // A fixed message is shown in place of the text BaseSubscriber passes in.
                        mView.showErrorInfo("查询联系人列表失败");
                    }

                    @Override
                    protected void _onNext(List<UserEntity> users) {
                        mView.showContactsList(users);
                    }

                    @Override
                    public void onCompleted() {
                        mView.hideLoading();
                    }
                });
        // Each request's Subscription is handed to mRxManager from the base presenter. The add and
        // delete methods do the same.
        mRxManager.add(subscription);
    }

    @Override
    public void addGroupMember(long groupId, List<Long> memberList) {
        mView.showLoading();
        Subscription subscription = mModel.addGroupMember(groupId, memberList)
                .compose(RxSchedulers.<GroupEntity>applySchedulers())
                .subscribe(new BaseSubscriber<GroupEntity>() {
                    @Override
                    protected void _onError(String message) {
                        mView.hideLoading();
                        // Unlike the contact query, the error text from BaseSubscriber is shown as
                        // given.
                        mView.showErrorInfo(message);
                    }

                    @Override
                    protected void _onNext(GroupEntity groupEntity) {
                        // A null body counts as failure: the screen stays open with a message, and
                        // onCompleted still clears the loading state.
                        if (groupEntity != null){
                            // close() finishes the activity, so the current selection is
                            // discarded.
                            mView.close();
                        } else {
                            mView.showErrorInfo("添加失败");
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
    public void deleteGroupMember(long groupId, List<Long> memberList) {
        mView.showLoading();
        Subscription subscription = mModel.deleteGroupMember(groupId, memberList)
                .compose(RxSchedulers.<GroupEntity>applySchedulers())
                .subscribe(new BaseSubscriber<GroupEntity>() {
                    @Override
                    protected void _onError(String message) {
                        mView.hideLoading();
                        // The error text from BaseSubscriber is shown unchanged.
                        mView.showErrorInfo(message);
                    }

                    @Override
                    protected void _onNext(GroupEntity groupEntity) {
                        // As with adding, only a non-null group closes the screen. A null one
                        // leaves it open with the delete-failed message.
                        if (groupEntity != null){
                            mView.close();
                        } else {
                            mView.showErrorInfo("删除失败");
                        }
                    }

                    @Override
                    public void onCompleted() {
                        mView.hideLoading();
                    }
                });
        mRxManager.add(subscription);
    }
}
