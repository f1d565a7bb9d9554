/*
 * Loads the group list for the view and reloads it whenever the named refresh event is received.
 * queryGroupList subscribes to the model's Observable through the shared scheduler transformer. On
 * a result it hides loading and passes the list to updateView. On an error it hides loading and
 * shows fixed failure text, discarding the message. Each subscription is handed to mRxManager,
 * which also holds the event handler.
 */
package com.garsavan.app.ui.contacts.group;

import com.garsavan.app.data.model.viewmodel.GroupListViewModel;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class GroupListPresenter extends GroupListContract.GroupListPresenter {


    @Override
    public void onStart() {
        //刷新群组列表
        mRxManager.on("event_refresh_group_list", new Action1<Object>() {
            @Override
            public void call(Object o) {
                queryGroupList();
            }
        });
    }

    @Override
    public void queryGroupList() {
        Subscription subscription = mModel.queryGroupList()
                .compose(RxSchedulers.<List<GroupListViewModel>>applySchedulers())
                .subscribe(new BaseSubscriber<List<GroupListViewModel>>() {
                    @Override
                    protected void _onError(String message) {
                        mView.hideLoading();
                        mView.showErrorInfo("查询群组列表失败");
                    }

                    @Override
                    protected void _onNext(List<GroupListViewModel> groupListViewModels) {
                        mView.hideLoading();
                        mView.updateView(groupListViewModels);
                    }
                });

        mRxManager.add(subscription);
    }
}
