/*
 * Runs a local search for the view. It subscribes to the model's result through the shared
 * schedulers, passes each emitted view model to fillAdapter, only prints errors, and registers the
 * subscription with mRxManager.
 */
package com.garsavan.app.ui.contacts.searchlocal;

import android.content.Context;

import com.garsavan.app.data.model.viewmodel.SearchLocalViewModel;
import com.garsavan.app.event.RxSchedulers;

import rx.Subscription;
import rx.functions.Action1;

public class SearchLocalFriendPresenter extends SearchLocalFriendContact.Presenter {

    @Override
    public void onStart() {

    }

    /**
     * Each call starts its own subscription; an earlier one still running is not cancelled here.
     */
    @Override
    public void searchLocalByKey(String inputKey, Context context) {
        Subscription subscription = mModel.searchLocalByKey(inputKey, context).compose(RxSchedulers.<SearchLocalViewModel>applySchedulers())
                .subscribe(new Action1<SearchLocalViewModel>() {
                    @Override
                    public void call(SearchLocalViewModel searchLocalViewModel) {
                        // A null result is passed through unchanged, and the activity shows its
                        // no-data label for it.
                        mView.fillAdapter(searchLocalViewModel);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On error the view is neither told nor cleared, so the list keeps what it
                        // showed last.
                        throwable.printStackTrace();
                    }
                });

        mRxManager.add(subscription);
    }
}
