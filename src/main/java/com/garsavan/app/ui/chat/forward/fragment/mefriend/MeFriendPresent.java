/*
 * Loads the friend list for MeFriendFragment. It takes the model's Observable, applies the shared
 * scheduler transformer, and subscribes. Each emitted list is forwarded to the view, and any
 * failure becomes a fixed error toast.
 */
package com.garsavan.app.ui.chat.forward.fragment.mefriend;

import com.garsavan.app.data.model.viewmodel.ContactsListViewModel;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class MeFriendPresent extends MeFriendContract.Presenter {
    @Override
    public void onStart() {
    }

    @Override
    public void queryContactsList() {
        // The project's RxSchedulers transformer is applied before subscribing, and emissions
        // reach the view through the subscriber below.
        Observable<List<ContactsListViewModel>> observable = mModel.queryContactsList()
                .compose(RxSchedulers.<List<ContactsListViewModel>>applySchedulers());

        Subscriber<List<ContactsListViewModel>> subscriber = new BaseSubscriber<List<ContactsListViewModel>>() {
            @Override
            protected void _onError(String message) {
                // The incoming message is ignored, so the view always receives the same fixed text
                // whatever the cause.
                mView.showErrorInfo("查询联系人列表失败");
            }

            @Override
            protected void _onNext(List<ContactsListViewModel> contactsViewModelList) {
                mView.updateView(contactsViewModelList);
            }
        };

        // Subscribing is what starts the query, because nothing runs until this call.
        observable.subscribe(subscriber);
    }
}
