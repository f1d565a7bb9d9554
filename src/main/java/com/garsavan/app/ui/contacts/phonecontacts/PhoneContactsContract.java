/*
 * Defines the view, model and presenter roles for the phone contacts list: the presenter asks the
 * model for the device contacts as an Observable and passes the list to the view's onSuccess,
 * calling showLoading and hideLoading around the load.
 */
package com.garsavan.app.ui.contacts.phonecontacts;

import android.content.Context;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.remotemodel.PhoneContacts;

import java.util.List;

import rx.Observable;

public interface PhoneContactsContract {

    interface View extends BaseView {

        void showMsg(String msg);

        void showLoading();

        void hideLoading();

        void onSuccess(List<PhoneContacts> phoneContactsList);
    }

    interface Model extends BaseModel {

        Observable<List<PhoneContacts>> getPhoneContacts(Context context);
    }

    abstract class Presenter extends BasePresenter<View, Model> {

        public abstract void getPhoneContactsList();

        @Override
        public void onStart() {

        }
    }
}
