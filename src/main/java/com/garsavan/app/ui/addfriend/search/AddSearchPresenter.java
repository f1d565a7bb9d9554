/*
 * Runs the model's search with the schedulers from RxSchedulers and passes the result list to the
 * view. On error it logs the message and passes null, so the view shows its no-data state.
 */
package com.garsavan.app.ui.addfriend.search;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.data.model.viewmodel.AddSearchViewModel;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;

import java.util.List;

import rx.Subscription;

public class AddSearchPresenter extends AddSearchContract.Presenter {
    @Override
    public void search(String inputKey) {
        Subscription subscription = mModel.search(inputKey)
                .compose(RxSchedulers.<List<AddSearchViewModel>>applySchedulers())
                .subscribe(new BaseSubscriber<List<AddSearchViewModel>>() {
                    @Override
                    protected void _onError(String error) {
                        // Passing null takes the empty branch of fillAdapter, which hides the list
                        // and shows the no-data text.
                        Logger.error("搜索好友出错：" + error);
                        mView.fillAdapter(null);
                    }

                    @Override
                    protected void _onNext(List<AddSearchViewModel> viewModels) {
                        mView.fillAdapter(viewModels);
                    }
                });
        // Each call adds its own subscription to mRxManager.
        mRxManager.add(subscription);
    }
}
