/*
 * Wraps the ContactsLoader read in an Observable, so the read happens only on subscription. The
 * Observable is passed through RxSchedulers.applySchedulers before being returned.
 */
package com.garsavan.app.ui.addfriend.mobile;

import android.content.Context;

import com.garsavan.app.event.RxSchedulers;
import com.garsavan.app.session.ContactsLoader;
import com.garsavan.app.data.model.remotemodel.PhoneContacts;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class MobileFriendModel implements MobileFriendContract.Model {


    public MobileFriendModel() {
    }

    @Override
    public Observable<List<PhoneContacts>> loadPhoneContacts(final Context context) {
        return Observable.create(new Observable.OnSubscribe<List<PhoneContacts>>() {
            @Override
            public void call(Subscriber<? super List<PhoneContacts>> subscriber) {
                // Runs once per subscription and emits the list, which may be null, as one item
                // followed by completion. An exception thrown here reaches the subscriber's error
                // callback.
                List<PhoneContacts> list = ContactsLoader.loadPhoneContacts(context);
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        }).compose(RxSchedulers.<List<PhoneContacts>>applySchedulers());
    }
}
