/*
 * Loads the phone contacts for the fragment. It shows loading, subscribes to the model's list, and
 * on either a result or an error hides loading before calling onSuccess or showMsg.
 */
package com.garsavan.app.ui.contacts.phonecontacts;

import com.garsavan.app.data.model.remotemodel.PhoneContacts;

import java.util.List;

import rx.functions.Action1;

public class PhoneContactsPresenter extends PhoneContactsContract.Presenter {

    @Override
    public void getPhoneContactsList() {
        mView.showLoading();
        mModel.getPhoneContacts(mContext).subscribe(new Action1<List<PhoneContacts>>() {
            @Override
            public void call(List<PhoneContacts> phoneContactses) {
                mView.hideLoading();
                mView.onSuccess(phoneContactses);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                mView.hideLoading();
                // The view gets a fixed message and the throwable itself is not passed on.
                mView.showMsg("error");
            }
        });
    }
}
