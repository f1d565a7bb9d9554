/*
 * Subscribes to the model's image query through RxSchedulers.applySchedulers and hands each
 * emitted list to the view's updateView. Any error becomes a fixed message for showErrorInfo.
 */
package com.garsavan.app.ui.chat.history.image;

import com.garsavan.app.data.model.viewmodel.message.MessageViewModel;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;

import java.util.List;

import rx.Subscription;

/**
 * 聊天图片列表
 */

public class ChatHistoryImagePresenter extends ChatHistoryImageContract.Presenter {

    @Override
    public void onStart() {

    }

    @Override
    public void queryImageMessageList(String chatId, int chatType) {
        Subscription subscription = mModel.queryImageMessageList(chatId,chatType)
                .compose(RxSchedulers.<List<MessageViewModel>>applySchedulers())
                .subscribe(new BaseSubscriber<List<MessageViewModel>>() {
                    @Override
                    protected void _onError(String message) {
                        mView.showErrorInfo("查询失败");
                    }

                    @Override
                    protected void _onNext(List<MessageViewModel> list) {
                        mView.updateView(list);
                    }
                });
        // The subscription is added to mRxManager, as in the file presenter.
        mRxManager.add(subscription);
    }
}
