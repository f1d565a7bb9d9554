package com.garsavan.app.ui.chat.forward.fragment.group;

import com.garsavan.app.data.model.viewmodel.GroupListViewModel;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;

import java.util.List;

public class GroupPresenter extends GroupContract.Presenter {

    @Override
    public void queryGroupList() {
        // Results pass through RxSchedulers.applySchedulers() before reaching the view. An error becomes a
        // long toast, and each emitted list goes to updateView.
        mModel.queryGroupList().compose(RxSchedulers.<List<GroupListViewModel>>applySchedulers())
                .subscribe(new BaseSubscriber<List<GroupListViewModel>>() {
                    @Override
                    protected void _onError(String message) {
                        mView.showErrorInfo(message);
                    }

                    @Override
                    protected void _onNext(List<GroupListViewModel> groupList) {
                        mView.updateView(groupList);
                    }
                });
    }

    /**
     * Left empty because loading is started by the fragment's first visibility, not here.
     */
    @Override
    public void onStart() {

    }

}
