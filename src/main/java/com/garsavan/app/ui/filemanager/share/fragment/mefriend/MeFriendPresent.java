/*
 * Connects the contacts model to the view: queryContactsList applies the shared schedulers to the
 * model's Observable and forwards each emitted list to the view for sorting and display.
 */
package com.garsavan.app.ui.filemanager.share.fragment.mefriend;

import com.garsavan.app.data.model.viewmodel.ContactsListViewModel;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;

import java.util.List;

/**
 * 选择分享的好友列表
 */

public class MeFriendPresent extends MeFriendContract.Presenter {
    @Override
    public void onStart() {

    }

    @Override
    public void queryContactsList() {
        mModel.queryContactsList()
                .compose(RxSchedulers.<List<ContactsListViewModel>>applySchedulers())
                .subscribe(new BaseSubscriber<List<ContactsListViewModel>>() {
                    @Override
                    protected void _onNext(List<ContactsListViewModel> list) {
                        mView.updateView(list);
                    }

                    @Override
                    protected void _onError(String error) {
                        // The error text from the subscriber is not passed on; the user sees the
                        // same fixed message for every failure.
                        mView.showErrorInfo("查询联系人列表失败");
                    }
                });
    }
}
