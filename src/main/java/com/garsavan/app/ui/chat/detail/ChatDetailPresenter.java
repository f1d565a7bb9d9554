/*
 * Connects ChatDetailModel to the chat detail view. The two queries apply the schedulers from
 * RxSchedulers, hand each result to the view, only log errors, and register their subscriptions
 * with mRxManager. The pin update and clearing call the model directly. onStart does nothing, so
 * loading starts only when the view calls the query methods.
 */
package com.garsavan.app.ui.chat.detail;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxBus;
import com.garsavan.app.event.RxSchedulers;

import rx.Subscription;

public class ChatDetailPresenter extends ChatDetailContract.Presenter {

    @Override
    public void onStart() {

    }

    @Override
    public void queryChatUser(long userId) {
        Subscription subscription = mModel.queryChatUser(userId)
                .compose(RxSchedulers.<UserEntity>applySchedulers())
                .subscribe(new BaseSubscriber<UserEntity>() {
                    @Override
                    protected void _onNext(UserEntity user) {
                        mView.showChatUser(user);
                    }

                    @Override
                    protected void _onError(String message) {
                        // Failures are only logged; the view keeps whatever it showed before.
                        Logger.error(message);
                    }
                });

        // Kept in mRxManager with the presenter's other subscriptions instead of being released
        // here.
        mRxManager.add(subscription);
    }

    @Override
    public void queryIsTop(String chatId) {
        Subscription subscription = mModel.queryIsTop(chatId)
                .compose(RxSchedulers.<Boolean>applySchedulers())
                .subscribe(new BaseSubscriber<Boolean>() {
                    @Override
                    protected void _onNext(Boolean isTop) {
                        mView.showIsTop(isTop);
                    }

                    @Override
                    protected void _onError(String message) {
                        Logger.error(message);
                    }
                });

        mRxManager.add(subscription);
    }

    @Override
    public void updateIsTop(String chatId, boolean isTop) {
        mModel.updateIsTop(chatId, isTop);
    }

    @Override
    public void clearMessage(String currentId, String chatId) {
        // The model call returns before the event is posted, so RxBus listeners for this key are
        // notified after the clear has been issued, and the toast follows.
        mModel.clearMessage(currentId, chatId);

        //更新UI
        RxBus.getInstance().post("event_clear_chat_message", true);
        mView.showTipsInfo("已清空");
    }
}
