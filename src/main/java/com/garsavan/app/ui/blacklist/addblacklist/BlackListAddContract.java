/*
 * Holds the view, model and presenter types of the add-to-blacklist screen. The presenter asks the
 * model for an Observable of contacts, pushes the list to the view's fillUsers, and calls the
 * loading and message hooks around it.
 */
package com.garsavan.app.ui.blacklist.addblacklist;

import android.content.Context;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.remotemodel.UserEntity;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public interface BlackListAddContract {

    interface View extends BaseView {

        void showLoading();

        void hideLoading();

        void showMsg(String msg);

        void fillUsers(ArrayList<UserEntity> users);
    }

    interface Model extends BaseModel {
        Observable<List<UserEntity>> loadContactsList(Context context);
    }

    abstract class Presenter extends BasePresenter<View, Model> {
        public abstract void loadContactsList();
    }
}
