/*
 * Sends the two group updates and reports the outcome to the view. Each update shows loading,
 * subscribes to the model with the shared schedulers, and adds the subscription to mRxManager. A
 * non-null returned group closes the view, while a null group or an error shows "修改失败". Only the
 * alias update also builds a custom message from the returned group's cube and id and sends it
 * through CustomMessageHandler before closing.
 */
package com.garsavan.app.ui.chat.group.update;

import com.garsavan.app.data.model.remotemodel.GroupEntity;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;
import com.garsavan.app.manager.CustomMessageHandler;

import cube.service.message.CustomMessage;

import rx.Subscription;

public class GroupUpdatePresenter extends GroupUpdateContract.Presenter {

    @Override
    public void onStart() {

    }

    @Override
    public void updateGroupMyAlias(long groupId, String myAlias) {
        // Loading is shown before the request starts and hidden in onCompleted or _onError.
        mView.showLoading();

        Subscription subscribe = mModel.updateGroupMyAlias(groupId, myAlias)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseSubscriber<GroupEntity>() {
                    @Override
                    protected void _onError(String message) {
                        mView.hideLoading();
                        mView.showErrorInfo("修改失败");
                    }

                    @Override
                    protected void _onNext(GroupEntity groupEntity) {
                        // A null group shows the error but leaves the screen open. If the stream
                        // then completes, onCompleted hides loading.
                        if (groupEntity != null) {
                            // The group id goes into the message as its decimal string.
                            CustomMessage message = CustomMessageHandler.getInstance().buildUpdateGroupAliasMessage(groupEntity.cube, String.valueOf(groupEntity.id));
                            CustomMessageHandler.getInstance().sendMessage(message);
                            // Closing comes after sending, so the message is handed to
                            // CustomMessageHandler while the view is still attached.
                            mView.close();
                        } else {
                            mView.showErrorInfo("修改失败");
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // Overrides the completion callback itself, so loading is hidden after a
                        // successful onNext as well as after a null result.
                        mView.hideLoading();
                    }
                });
        mRxManager.addSubscription(subscribe);
    }

    @Override
    public void updateGroupName(long groupId, String groupName) {
        // Same loading and error handling as the alias update, but no custom message is sent on
        // success.
        mView.showLoading();

        Subscription subscribe = mModel.updateGroupName(groupId, groupName)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseSubscriber<GroupEntity>() {
                    @Override
                    protected void _onError(String message) {
                        mView.hideLoading();
                        mView.showErrorInfo("修改失败");
                    }

                    @Override
                    protected void _onNext(GroupEntity groupEntity) {
                        // A non-null group is taken as proof that the rename succeeded; its fields
                        // are not read.
                        if (groupEntity != null) {
                            mView.close();
                        } else {
                            // A null group leaves the screen open so that the user can retry.
                            mView.showErrorInfo("修改失败");
                        }
                    }

                    @Override
                    public void onCompleted() {
                        mView.hideLoading();
                    }
                });
        mRxManager.addSubscription(subscribe);
    }

}
