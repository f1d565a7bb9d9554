/*
 * Sends a friend request through the model and turns the server's reply into view callbacks.
 * Replies pass through RxSchedulers.applySchedulers() to a BaseSubscriber, and the subscription is
 * added to mRxManager.
 */
package com.garsavan.app.ui.addfriend.verify;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.data.model.ResponseState;
import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxBus;
import com.garsavan.app.event.RxSchedulers;
import com.garsavan.app.manager.CustomMessageHandler;

import cube.service.message.CustomMessage;

import rx.Subscription;

public class AddVerifyPresenter extends AddVerifyContract.Presenter{
    @Override
    public void applyContacts(long user_id,String user_cube, String desc) {
        Subscription subscription = mModel.applyContacts(user_id, desc)
                .compose(RxSchedulers.<ResultData>applySchedulers())
                .subscribe(new BaseSubscriber<ResultData>() {

                    // Failures are only logged, so the view gets no message and stays open.
                    @Override
                    protected void _onError(String message) {
                        Logger.e("申请添加好友出错：" + message);
                    }

                    @Override
                    protected void _onNext(ResultData resultData) {
                        if (resultData != null) {
                            // Only an OK reply posts the new-friend list refresh event and sends a
                            // custom add-friend message to the target's cube. A CONTACTS_APPLYING
                            // reply closes the screen the same way but skips both steps. Any other
                            // state shows a retry message and logs the code.
                            if (resultData.state == ResponseState.OK.state) {
                                RxBus.getInstance().post("event_refresh_newfriend_list", true);
                                CustomMessage addFriendMessage = CustomMessageHandler.getInstance().buildAddFriendMessage(user_cube);
                                CustomMessageHandler.getInstance().sendMessage(addFriendMessage);
                                mView.applySuccess();
                            } else if (resultData.state == ResponseState.CONTACTS_APPLYING.state) {
                                mView.applySuccess();
                            } else {
                                mView.showMsg("申请添加好友出错，请稍后再试");
                                Logger.e("申请添加好友出错，错误码：" + resultData.state);
                            }
                        } else {
                            // A null reply is only logged, so the screen stays open with no
                            // feedback.
                            Logger.e("申请添加好友出错：" + "ResultData==null");
                        }
                    }
                });
        mRxManager.add(subscription);
    }

    @Override
    public void onStart() {

    }
}
