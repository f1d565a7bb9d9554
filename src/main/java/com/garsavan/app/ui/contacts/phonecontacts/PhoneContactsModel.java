/*
 * Wraps the blocking ContactsLoader read in an Observable that emits the whole contact list once
 * and then completes. The read runs only when someone subscribes, and the applySchedulers
 * transformer decides which threads it runs and delivers on.
 */
package com.garsavan.app.ui.contacts.phonecontacts;

import android.content.Context;

import com.garsavan.app.data.model.remotemodel.PhoneContacts;
import com.garsavan.app.event.RxSchedulers;
import com.garsavan.app.session.ContactsLoader;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * 手机通讯录
 */
public class PhoneContactsModel implements PhoneContactsContract.Model {

    @Override
    public Observable<List<PhoneContacts>> getPhoneContacts(final Context context) {
        return Observable.create(new Observable.OnSubscribe<List<PhoneContacts>>() {
            @Override
            public void call(Subscriber subscriber) {
                subscriber.onNext(ContactsLoader.loadPhoneContacts(context));
                subscriber.onCompleted();
            }
        }).compose(RxSchedulers.<List<PhoneContacts>>applySchedulers());
    }
}
