/*
 * Runs the notice screen's two remote calls and turns their results into view updates, subscribing
 * each through RxSchedulers.applySchedulers and keeping the subscription in mRxManager. A
 * successful update first notifies the group with a custom message. If the notice text is not
 * empty, it then posts that text as a group chat message, and finally it closes the screen.
 */
package com.garsavan.app.ui.chat.group.update.notice;

import android.text.TextUtils;

import com.garsavan.app.data.model.ChatType;
import com.garsavan.app.data.model.remotemodel.GroupEntity;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;
import com.garsavan.app.manager.CustomMessageHandler;
import com.garsavan.app.manager.MessageManager;
import com.garsavan.app.session.AppSettings;

import cube.service.message.CustomMessage;
import cube.service.message.TextMessage;

import rx.Subscription;

public class GroupNoticePresenter extends GroupNoticeContract.Presenter {


    @Override
    public void onStart() {

    }

    @Override
    public void queryPublisher(long userId) {
        // Errors pass the repository's message straight to the view; a result goes to
        // showPublisher, which ignores null.
        Subscription subscription = mModel.queryPublisher(userId)
                .compose(RxSchedulers.<UserEntity>applySchedulers())
                .subscribe(new BaseSubscriber<UserEntity>() {
                    @Override
                    protected void _onError(String message) {
                        mView.showErrorInfo(message);
                    }

                    @Override
                    protected void _onNext(UserEntity userEntity) {
                        mView.showPublisher(userEntity);
                    }
                });
        mRxManager.add(subscription);
    }

    @Override
    public void updateGroupNotice(long groupId, long noticeId, final String noticeContent) {
        Subscription subscription = mModel.updateGroupNotice(groupId, noticeId,
                noticeContent)
                .compose(RxSchedulers.<GroupEntity>applySchedulers())
                .subscribe(new BaseSubscriber<GroupEntity>() {
                    @Override
                    protected void _onError(String message) {
                        // Every failure shows the same fixed text, not the message received.
                        mView.showErrorInfo("操作失败");
                    }

                    @Override
                    protected void _onNext(GroupEntity groupEntity) {
                        // A null group result sends nothing and leaves the screen open.
                        if (groupEntity != null) {
                            // The custom message carries the group's cube and id so that other
                            // members learn the notice changed.
                            CustomMessage customMessage = CustomMessageHandler.getInstance().buildUpdateGroupNoticesMessage(groupEntity.cube, String.valueOf(groupEntity.id));
                            CustomMessageHandler.getInstance().sendMessage(customMessage);

                            if (!TextUtils.isEmpty(noticeContent)) { //发布群公告的时候，如果内容不为空，需要发送一条文本消息
                                // For example, content "Meeting at 3" is sent as the fixed prefix
                                // followed by "Meeting at 3"; empty content sends no text message.
                                String text = "【群公告】" + noticeContent;
                                TextMessage message = MessageManager.getInstance().buildTextMessage(mContext, ChatType.GROUP_CHAT, AppSettings.getUserInfo().cube, groupEntity.cube, text);
                                MessageManager.getInstance().sendMessage(mContext, message);
                            }
                            // The screen closes only after both sends, and only for a non-null
                            // result.
                            mView.close();
                        }
                    }
                });
        // Kept in mRxManager alongside the lookup's subscription.
        mRxManager.add(subscription);
    }
}
