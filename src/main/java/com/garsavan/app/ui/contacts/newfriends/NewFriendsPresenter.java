/*
 * Loads the friend-application list and handles one application with a given status, pushing
 * results to the view. onStart subscribes to two bus events, and each of them re-runs the query. A
 * successful apply posts one of those events, so handling an apply also reloads the list. Both
 * streams go through RxSchedulers.applySchedulers before they are subscribed.
 */
package com.garsavan.app.ui.contacts.newfriends;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.manager.CustomMessageHandler;
import com.garsavan.app.manager.MessageManager;
import com.garsavan.app.manager.ContactSyncManager;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxBus;
import com.garsavan.app.event.RxSchedulers;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.data.model.ResponseState;
import com.garsavan.app.data.model.SXMessageStatus;
import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.data.model.viewmodel.NewFriendsViewModel;

import cube.service.message.CustomMessage;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class NewFriendsPresenter extends NewFriendsContract.NewFriendsPresenter {

    @Override
    public void onStart() {
        // The event names are matched as exact strings, so a poster must use the same spelling;
        // "event_recieve_apply_friend" is posted by dealApply below.
        mRxManager.on("event_refresh_newfriend_list", new Action1<Object>() {
            @Override
            public void call(Object o) {
                Logger.info("刷新新朋友列表-->");
                queryAllNewFriends();
            }
        });
        mRxManager.on("event_recieve_apply_friend", new Action1<Object>() {
            @Override
            public void call(Object o) {
                queryAllNewFriends();
            }
        });
    }

    @Override
    public void queryAllNewFriends() {
        Subscription subscription = mModel.queryAllNewFriends()
                .compose(RxSchedulers.<List<NewFriendsViewModel>>applySchedulers())
                .subscribe(new BaseSubscriber<List<NewFriendsViewModel>>() {
                    @Override
                    protected void _onError(String errorMsg) {
                        Logger.error("获取新的朋友信息出错：" + errorMsg);
                    }

                    @Override
                    protected void _onNext(List<NewFriendsViewModel> realmModels) {
                        // A null list is ignored, and the view keeps its current rows.
                        if (realmModels != null) {
                            mView.updateView(realmModels);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // In Rx, onCompleted does not follow onError, so after a failed query the
                        // error is only logged and the loading state is left as it was.
                        mView.hideLoading();
                    }
                });
        mRxManager.add(subscription);
    }

    @Override
    public void dealApply(final String applyID, final String status, final String userId, final String userName) {
        mModel.dealApply(applyID, status)
                .doOnNext(new Action1<ResultData>() {
                    @Override
                    public void call(ResultData resultData) {
                        //同步联系人
                        ContactSyncManager.getInstance().syncContact(userId);
                    }
                })
                .compose(RxSchedulers.<ResultData>applySchedulers())
                .subscribe(new BaseSubscriber<ResultData>() {
                               @Override
                               protected void _onError(String errorMsg) {
                                   mView.showErrorInfo(errorMsg);
                               }

                               @Override
                               protected void _onNext(ResultData model) {
                                   // Any state but OK left the apply as it was.
                                   if (model.state != ResponseState.OK.state) {
                                       mView.showErrorInfo("处理好友申请失败");
                                       return;
                                   }
                                   // This only redraws the current rows; the list's contents
                                   // change when the event posted at the end triggers a fresh
                                   // query.
                                   mView.refreshListView();
                                   String tempMessage = "你已添加了" + userName + "，现在可以开始聊天了";

                                   // A notification message for userId is built with the greeting
                                   // text, sent to the peer, and then stored locally with Success
                                   // status so that it appears in the conversation.
                                   CustomMessage customMessage = CustomMessageHandler.getInstance().buildAgreeFriendMessage(userId, tempMessage);
                                   //发送通知消息
                                   CustomMessageHandler.getInstance().sendMessage(customMessage);
                                   MessageManager.getInstance().addMessage(mContext, customMessage, SXMessageStatus.Success);

                                   // The pending-apply counter is kept per signed-in user under
                                   // "apply_friend_num_" plus that user's cube, and it is floored
                                   // at zero: for example 3 becomes 2, while 0 or a negative
                                   // stored value becomes 0.
                                   int friendApplyNum = AppSettings.getInt("apply_friend_num_" + AppSettings.getUserInfo().cube, 0);
                                   if (friendApplyNum > 0) {
                                       friendApplyNum--;
                                   } else {
                                       friendApplyNum = 0;
                                   }
                                   AppSettings.putInt("apply_friend_num_" + AppSettings.getUserInfo().cube, friendApplyNum);

                                   // This presenter listens for this event in onStart, so posting
                                   // it re-runs queryAllNewFriends and also reaches any other
                                   // subscriber of the same name.
                                   RxBus.getInstance().post("event_recieve_apply_friend", true);
                               }
                           }
                );
    }
}
