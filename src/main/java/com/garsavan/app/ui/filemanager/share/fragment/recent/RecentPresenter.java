/*
 * Drives the recent-contacts query by subscribing to the model's observable and routing each
 * result or failure to the view.
 */
package com.garsavan.app.ui.filemanager.share.fragment.recent;

import com.garsavan.app.data.model.viewmodel.MessageRecentViewModel;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;

import java.util.List;

import rx.Subscription;

public class RecentPresenter extends RecentContract.Presenter {

    @Override
    public void onStart() {

    }

    @Override
    public void queryRecentList() {
        // Schedulers are applied through RxSchedulers before subscribing, and the subscription is
        // kept in mRxManager instead of being discarded.
        Subscription subscription = mModel.queryRecentList()
                .compose(RxSchedulers.<List<MessageRecentViewModel>>applySchedulers())
                .subscribe(new BaseSubscriber<List<MessageRecentViewModel>>() {
                    @Override
                    protected void _onError(String message) {
                        // The incoming error message is ignored; this handler shows the same fixed
                        // text for every failure.
                        mView.showErrorInfo("查询最近联系人失败");

                    }

                    @Override
                    protected void _onNext(List<MessageRecentViewModel> cubes) {
                        mView.updateView(cubes);
                    }
                });
        mRxManager.add(subscription);
    }
}
