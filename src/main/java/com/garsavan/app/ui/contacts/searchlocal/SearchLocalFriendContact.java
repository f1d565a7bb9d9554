/*
 * Declares the view, model and presenter roles for searching local friends, groups and phone
 * contacts by a typed key. The model returns one SearchLocalViewModel as an Observable, and the
 * view shows it through fillAdapter.
 */
package com.garsavan.app.ui.contacts.searchlocal;

import android.content.Context;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.viewmodel.SearchLocalViewModel;

import rx.Observable;

/**
 * 各种本地搜索，联系人、群、手机通讯录
 */
public interface SearchLocalFriendContact {

    interface View extends BaseView {

        void showMsg(String msg);

        /**
         * The activity treats a null model as "no results".
         */
        void fillAdapter(SearchLocalViewModel searchLocalViewModel);
    }

    interface Model extends BaseModel {

        Observable<SearchLocalViewModel> searchLocalByKey(String inputKey, Context context);
    }

    abstract class Presenter extends BasePresenter<View, Model> {

        public abstract void searchLocalByKey(String inputKey, Context context);
    }
}
