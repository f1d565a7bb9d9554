/*
 * Loads recent conversations for RecentFragment. It applies the shared scheduler transformer to
 * the model's Observable and subscribes a BaseSubscriber that sends each list to the view or shows
 * a fixed error text. The resulting Subscription is registered with mRxManager, which is inherited
 * from the base presenter.
 */
package com.garsavan.app.ui.chat.forward.fragment.recent;

import com.garsavan.app.data.model.viewmodel.MessageRecentViewModel;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class RecentPresenter extends RecentContract.Presenter {
    @Override
    public void onStart() {

    }

    @Override
    public void queryRecentList() {
        Observable<List<MessageRecentViewModel>> observable = mModel.queryRecentList()
                .compose(RxSchedulers.<List<MessageRecentViewModel>>applySchedulers());

        Subscriber<List<MessageRecentViewModel>> subscriber = new BaseSubscriber<List<MessageRecentViewModel>>() {
            @Override
            protected void _onError(String message) {
                // The error detail is discarded, and the user sees a fixed message.
                mView.showErrorInfo("查询最近联系人失败");
            }

            @Override
            protected void _onNext(List<MessageRecentViewModel> messageRecentViewModelList) {
                mView.updateView(messageRecentViewModelList);
            }
        };

        Subscription subscription = observable.subscribe(subscriber);
        // The returned handle is kept in mRxManager rather than dropped, so it stays reachable
        // through the presenter's shared manager.
        mRxManager.add(subscription);
    }
}
