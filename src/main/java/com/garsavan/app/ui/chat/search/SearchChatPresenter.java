/*
 * Runs one message search at a time and forwards its outcome to the view. Each list emitted goes
 * to updateViewList, a failure shows a fixed error text, and completion hides the view's search
 * bar.
 */
package com.garsavan.app.ui.chat.search;

import com.garsavan.app.data.model.viewmodel.message.MessageViewModel;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;

import java.util.List;

import rx.Subscription;

public class SearchChatPresenter extends SearchChatContract.Presenter {

    /**
     * Handle of the latest search, kept so the next call can cancel it; once a newer search
     * starts, results for an older keyword cannot reach the view.
     */
    private Subscription mSearchSubscription;

    @Override
    public void searchMessage(String chatId, int chatType, String keyword) {
        // Every call adds another subscription to mRxManager. A search that is still running
        // is cancelled first.
        if (mSearchSubscription != null && !mSearchSubscription.isUnsubscribed()) {
            mSearchSubscription.unsubscribe();
        }
        Subscription subscription = mModel.searchMessage(chatId, chatType, keyword)
                .compose(RxSchedulers.<List<MessageViewModel>>applySchedulers())
                .subscribe(new BaseSubscriber<List<MessageViewModel>>() {
                    @Override
                    protected void _onError(String message) {
                        // The message passed in is ignored; the user always sees the same fixed
                        // failure text.
                        mView.showErrorInfo("搜索失败");
                    }

                    @Override
                    protected void _onNext(List<MessageViewModel> list) {
                        mView.updateViewList(list);
                    }

                    @Override
                    public void onCompleted() {
                        mView.hideSearchView();
                    }
                });
        mSearchSubscription = subscription;
        mRxManager.add(subscription);
    }

    @Override
    public void onStart() {

    }
}
