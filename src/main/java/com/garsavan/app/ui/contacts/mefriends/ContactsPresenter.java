/*
 * Loads the helper user and the contacts list for the view, deletes contacts, and reloads the list
 * when the named refresh event arrives. Each call subscribes to a model Observable through the
 * shared scheduler transformer and hands the Subscription to mRxManager. A contacts result or
 * error first hides loading, then either updates the list or shows fixed failure text. A
 * helper-user error is only logged. A successful delete re-queries the contacts, removes the
 * friend's recent messages by cube and posts an event so the recent message list refreshes.
 */
package com.garsavan.app.ui.contacts.mefriends;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.viewmodel.ContactsListViewModel;
import com.garsavan.app.data.repository.MessageRecentRepository;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxBus;
import com.garsavan.app.event.RxSchedulers;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class ContactsPresenter extends ContactsContract.Presenter {

    @Override
    public void onStart() {
        //刷新好友列表
        mRxManager.on("event_refresh_contact_list", new Action1<Object>() {
            @Override
            public void call(Object o) {
                Logger.info("刷新好友列表");
                queryContactsList();
            }
        });
    }

    @Override
    public void queryContactsList() {
        Subscription subscription = mModel.queryContactsList()
                .compose(RxSchedulers.<List<ContactsListViewModel>>applySchedulers())
                .subscribe(new BaseSubscriber<List<ContactsListViewModel>>() {
                    @Override
                    protected void _onError(String message) {
                        mView.hideLoading();
                        mView.showErrorInfo("查询联系人列表失败");
                    }

                    @Override
                    protected void _onNext(List<ContactsListViewModel> contactsListViewModels) {
                        mView.hideLoading();
                        mView.updateListView(contactsListViewModels);
                    }
                });

        mRxManager.add(subscription);
    }

    @Override
    public void queryMeHelperUser(String userCube) {
        Subscription subscription = mModel.queryMeHelperUser(userCube)
                .compose(RxSchedulers.<UserEntity>applySchedulers())
                .subscribe(new BaseSubscriber<UserEntity>() {
                    @Override
                    protected void _onError(String message) {
                        // The view is not called here, so the header keeps what addHeaderView set
                        // and the user sees no error.
                        Logger.error(message);
                    }

                    @Override
                    protected void _onNext(UserEntity meHelperUser) {
                        mView.updateMeHelperUser(meHelperUser);
                    }
                });

        mRxManager.add(subscription);
    }

    @Override
    public void deleteContacts(long userId, final String userCube) {
        // The model deletes a list of ids, so the single id is wrapped in a one-element list.
        List<Long> userIds = new ArrayList<>();
        userIds.add(userId);

        Subscription subscription = mModel.deleteContacts(userIds)
                .compose(RxSchedulers.<List<Long>>applySchedulers())
                .subscribe(new BaseSubscriber<List<Long>>() {
                    @Override
                    protected void _onError(String message) {
                        // The view only gets fixed failure text; the contacts list is not
                        // reloaded.
                        mView.showErrorInfo("删除失败");
                    }

                    // The emitted ids are not used. The final userCube captured from the call
                    // identifies whose recent messages to remove.
                    @Override
                    protected void _onNext(List<Long> userIds) {
                        //更新联系人列表
                        queryContactsList();
                        //删除最近消息中某个人
                        MessageRecentRepository.getInstance().deleteByCube(userCube);
                        //刷新消息列表
                        RxBus.getInstance().post("event_refresh_recent_message", true);
                    }
                });

        mRxManager.add(subscription);
    }
}
