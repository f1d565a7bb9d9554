/*
 * Defines the recent-contacts contract. The model supplies an observable list, the presenter
 * subscribes and forwards it, and the view either renders the list or shows an error text.
 */
package com.garsavan.app.ui.filemanager.share.fragment.recent;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.viewmodel.MessageRecentViewModel;

import java.util.List;

import rx.Observable;

public interface RecentContract {

    interface Model extends BaseModel {
        Observable<List<MessageRecentViewModel>> queryRecentList();
    }

    interface View extends BaseView {
        void showErrorInfo(String msg);

        void updateView(List<MessageRecentViewModel> cubes);
    }

    abstract class Presenter extends BasePresenter<View, Model> {
        public abstract void queryRecentList();
    }
}
