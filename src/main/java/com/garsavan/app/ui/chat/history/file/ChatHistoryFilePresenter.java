/*
 * Runs the model's Observables through RxSchedulers.applySchedulers and relays the outcome to the
 * view. Query results go to updateView, and each delete emission triggers refreshView. Any error
 * is replaced by a fixed message for showErrorInfo. Every subscription is added to mRxManager.
 */
package com.garsavan.app.ui.chat.history.file;

import com.garsavan.app.data.model.viewmodel.message.FileMessageViewModel;
import com.garsavan.app.data.model.viewmodel.message.MessageViewModel;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;

import java.util.List;

import rx.Subscription;

/**
 * 聊天文件列表
 */

public class ChatHistoryFilePresenter extends ChatHistoryFileContract.Presenter {

    @Override
    public void onStart() {

    }

    @Override
    public void deleteFileMessageList(List<FileMessageViewModel> list) {
        // _onNext runs once per element the model emits, so deleting three files calls refreshView
        // three times, and each call starts a new query.
        Subscription subscription = mModel.deleteFileMessageList(list)
                .compose(RxSchedulers.<Boolean>applySchedulers())
                .subscribe(new BaseSubscriber<Boolean>() {
                    @Override
                    protected void _onError(String message) {
                        // The message passed in from the stream is dropped, and a fixed text is
                        // shown instead.
                        mView.showErrorInfo("删除失败");
                    }

                    @Override
                    protected void _onNext(Boolean o) {
                        mView.refreshView();
                    }
                });
        // The subscription is kept in mRxManager with the presenter's other subscriptions.
        mRxManager.add(subscription);
    }

    @Override
    public void queryFileMessageList(String chatId, int chatType) {
        Subscription subscription = mModel.queryFileMessageList(chatId,chatType)
                .compose(RxSchedulers.<List<MessageViewModel>>applySchedulers())
                .subscribe(new BaseSubscriber<List<MessageViewModel>>() {
                    @Override
                    protected void _onError(String message) {
                        // As with deletion, the error message from the stream is replaced by fixed
                        // text.
                        mView.showErrorInfo("查询失败");
                    }

                    @Override
                    protected void _onNext(List<MessageViewModel> list) {
                        mView.updateView(list);
                    }
                });
        mRxManager.add(subscription);
    }
}
