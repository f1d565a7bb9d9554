/*
 * Drives the new-friend detail screen by subscribing to the Model's Observables and reporting back
 * to the View. queryUserDetail brackets the lookup with showLoading and hideLoading. dealApply
 * sends an accept or refuse message, lowers the stored pending-apply count and posts RxBus events.
 * delMeFriends ignores a successful result and logs errors.
 */
package com.garsavan.app.ui.contacts.newfriends.frienddetail;

import android.text.TextUtils;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.data.model.ResponseState;
import com.garsavan.app.data.model.SXMessageStatus;
import com.garsavan.app.data.model.remotemodel.DeleteContactsData;
import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.data.model.viewmodel.NewFriendsDetailViewModel;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxBus;
import com.garsavan.app.event.RxSchedulers;
import com.garsavan.app.manager.ContactSyncManager;
import com.garsavan.app.manager.CustomMessageHandler;
import com.garsavan.app.manager.MessageManager;
import com.garsavan.app.session.AppSettings;

import cube.service.message.CustomMessage;

import rx.Subscription;
import rx.functions.Action1;

public class NewFriendDetailPresenter extends NewFriendDetailContract.Presenter {

    @Override
    public void delMeFriends(long friendId) {
        // A successful delete triggers no View update here; only a failure is logged.
        Subscription subscription = mModel.delMeFriends(friendId).subscribe(new BaseSubscriber<DeleteContactsData>() {
            @Override
            protected void _onNext(DeleteContactsData deleteContactsData) {

            }

            @Override
            protected void _onError(String message) {
                Logger.error("删除好友出错：" + message);
            }
        });
        mRxManager.add(subscription);
    }

    @Override
    public void dealApply(String index ,final String action, final String cube,final String name) {
        mModel.dealApply(index, action)
                .doOnNext(new Action1<ResultData>() {
                    @Override
                    public void call(ResultData resultData) {
                        // syncContact runs in doOnNext for each emitted result, before the state
                        // check in _onNext, so the contact is synced whether or not the server
                        // reports OK.
                        ContactSyncManager.getInstance().syncContact(cube);
                    }
                })
               .compose(RxSchedulers.<ResultData>applySchedulers())
                .subscribe(new BaseSubscriber<ResultData>() {
                    @Override
                    protected void _onNext(ResultData resultData) {
                        // Any state but OK left the apply as it was.
                        if (resultData.state != ResponseState.OK.state) {
                            mView.showMsg("处理好友申请失败");
                            return;
                        }
                        // Only the exact string "12" selects the accept branch; any other action,
                        // including null, takes the refuse branch.
                        if(TextUtils.equals(action,String.valueOf(12))){
                            mView.onAccept();

                            // 发送同意添加好友消息
                            String greeting = "你已添加了" + name + "，现在可以开始聊天了";
                            // The greeting embeds the applicant's name, so a name X gives 你已添加了X
                            // followed by the rest of the text; the message is sent and then
                            // stored locally with Success status.
                            CustomMessage message = CustomMessageHandler.getInstance().buildAgreeFriendMessage(cube, greeting);
                            CustomMessageHandler.getInstance().sendMessage(message);
                            MessageManager.getInstance().addMessage(mContext, message, SXMessageStatus.Success);

                        }else {
                            CustomMessageHandler.getInstance().sendMessage(CustomMessageHandler.getInstance().buildRefuseFriendMessage(cube));
                            // Unlike accept, refusal posts a list refresh event before notifying
                            // the View.
                            RxBus.getInstance().post("event_refresh_newfriend_list", true);
                            mView.onRefuse();
                        }
                        // The pending-apply count is kept per signed-in user, keyed by their cube,
                        // and is updated after either branch but not for a non-OK state.
                        int num = AppSettings.getInt("apply_friend_num_" + AppSettings.getUserInfo().cube, 0);
                        // Decrement clamped at zero: 3 becomes 2, while a stored 0 or any negative
                        // value becomes 0.
                        num = num > 0 ? --num : 0;
                        AppSettings.putInt("apply_friend_num_" + AppSettings.getUserInfo().cube, num);
                        // This event is posted only after the new count has been saved.
                        RxBus.getInstance().post("event_recieve_apply_friend", true);

                    }

                    @Override
                    protected void _onError(String message) {
                        // Request errors show their own text, unlike the fixed message used for a
                        // non-OK state.
                        mView.showMsg(message);
                    }
                });
    }

    @Override
    public void queryUserDetail(String cube) {
        // Both _onNext and _onError call hideLoading, so the indicator shown here is cleared on
        // either outcome.
        mView.showLoading();
        Subscription subscription = mModel.queryUserDetail(cube)
                .compose(RxSchedulers.<NewFriendsDetailViewModel>applySchedulers())
                .subscribe(new BaseSubscriber<NewFriendsDetailViewModel>() {
                    @Override
                    protected void _onNext(NewFriendsDetailViewModel newFriendsDetailViewModel) {
                        mView.hideLoading();
                        mView.getDetailSuccess(newFriendsDetailViewModel);
                    }

                    @Override
                    protected void _onError(String message) {
                        mView.hideLoading();
                        mView.getDetailFail();
                        Logger.error("获取用户信息失败："+message);
                    }
                });

        mRxManager.add(subscription);
    }
}
