/*
 * Ties the group-list screen together: the model yields the groups as an Observable list, the
 * presenter's queryGroupList fetches them, and the view receives either the list through
 * updateView or a message through showErrorInfo.
 */
package com.garsavan.app.ui.chat.forward.fragment.group;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.viewmodel.GroupListViewModel;

import java.util.List;

import rx.Observable;

public interface GroupContract {

    interface Model extends BaseModel {
        Observable<List<GroupListViewModel>> queryGroupList();
    }

    interface View extends BaseView {
        void showErrorInfo(String errorInfo);

        void updateView(List<GroupListViewModel> groupList);
    }

    abstract class Presenter extends BasePresenter<View, Model> {
        public abstract void queryGroupList();
    }

}
