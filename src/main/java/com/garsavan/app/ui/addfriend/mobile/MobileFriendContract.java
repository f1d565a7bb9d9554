/*
 * Declares the three roles of the phone-contacts screen. The Model returns the contact list as an
 * Observable, the Presenter subscribes to it, and the View receives loading, list and message
 * calls. The Presenter's onStart is empty, so nothing loads until the view calls
 * loadPhoneContacts.
 */
package com.garsavan.app.ui.addfriend.mobile;

import android.content.Context;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.remotemodel.PhoneContacts;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public interface MobileFriendContract {
    interface Model extends BaseModel {
        Observable<List<PhoneContacts>> loadPhoneContacts(Context context);
    }

    interface View extends BaseView {
        void showLoading();
        void hideLoading();
        void fillAdapter(ArrayList<PhoneContacts> listData);
        void showMsg(String msg);
    }

    abstract class Presenter extends BasePresenter<View, Model> {
        @Override
        public void onStart() {
        }
        public abstract void loadPhoneContacts(Context context);
    }
}
