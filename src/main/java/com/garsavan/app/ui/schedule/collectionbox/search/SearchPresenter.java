/*
 * Runs the two searches for the view and maps each result to a fillAdapter call with a footer
 * mode. Both searches subscribe through applySchedulers and register the subscription with
 * mRxManager from the base presenter.
 */
package com.garsavan.app.ui.schedule.collectionbox.search;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.data.model.viewmodel.CollectionBoxListViewModel;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;

import rx.Subscription;

public class SearchPresenter extends SearchContract.Presenter {
    @Override
    public void onStart() {

    }

    @Override
    public void search(String keyword, long nextScheduleId) {
        // Only server searches show the dialog, and each callback path hides it before updating
        // the view.
        mView.showLoading();
        Subscription subscribe = mModel.search(keyword,nextScheduleId)
                .compose(RxSchedulers.<CollectionBoxListViewModel>applySchedulers())
                .subscribe(new BaseSubscriber<CollectionBoxListViewModel>() {
                    @Override
                    protected void _onError(String message) {
                        mView.hideLoading();
                        mView.showMsg("搜索失败");
                        Logger.error("搜索失败：" + message);
                    }

                    @Override
                    protected void _onNext(CollectionBoxListViewModel listViewModel) {
                        mView.hideLoading();
                        if (listViewModel != null){
                            // A next id of 0 means there is no further page and gives NO_FOOTER.
                            // Any other value, such as 57, gives SHOW_MORE_FOOTER, and the view
                            // stores it for load more.
                            mView.fillAdapter(listViewModel.collectionBoxViewModels, listViewModel.nextScheduleId == 0?SearchActivity.NO_FOOTER: SearchActivity.SHOW_MORE_FOOTER, listViewModel.nextScheduleId);
                        } else {
                            // A null result clears the list with type 0, which is
                            // SEARCH_NET_FOOTER, so the server search option is offered again.
                            mView.fillAdapter(null,0,0);
                            mView.showMsg("搜索失败，请重试");
                        }
                    }
                });
        mRxManager.add(subscribe);
    }

    @Override
    public void searchLocal(String keyword) {
        Subscription subscribe = mModel.searchLocal(keyword)
                .compose(RxSchedulers.<CollectionBoxListViewModel>applySchedulers())
                .subscribe(new BaseSubscriber<CollectionBoxListViewModel>() {
                    @Override
                    protected void _onError(String message) {
                        mView.hideLoading();
                        mView.fillAdapter(null, 0, 0);
                        Logger.error("本地搜索失败：" + message);
                    }

                    @Override
                    protected void _onNext(CollectionBoxListViewModel listViewModel) {
                        mView.hideLoading();
                        // Local results always use type 0 and next id 0, so the footer offers a
                        // server search whether or not anything matched.
                        mView.fillAdapter(listViewModel == null?null:listViewModel.collectionBoxViewModels, 0,0);
                    }
                });
        mRxManager.add(subscribe);
    }

}
