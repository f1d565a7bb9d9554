/*
 * Connects the group model to the view: queryGroupList applies the shared schedulers to the
 * model's Observable, then forwards each emitted list, or the error text, to the view.
 */
package com.garsavan.app.ui.filemanager.share.fragment.group;

import com.garsavan.app.data.model.viewmodel.GroupListViewModel;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;

import java.util.List;

/**
 * 选择分享的群列表
 */

public class GroupPresenter extends GroupContract.Presenter {
    @Override
    public void onStart() {

    }

    @Override
    public void queryGroupList() {
        mModel.queryGroupList()
                .compose(RxSchedulers.<List<GroupListViewModel>>applySchedulers())
                .subscribe(new BaseSubscriber<List<GroupListViewModel>>() {
                    @Override
                    protected void _onNext(List<GroupListViewModel> list) {
                        // Each emitted list goes straight to the view, which ignores null or empty
                        // lists.
                        mView.updateView(list);
                    }

                    @Override
                    protected void _onError(String error) {
                        mView.showErrorInfo(error);
                    }
                });
    }
}
