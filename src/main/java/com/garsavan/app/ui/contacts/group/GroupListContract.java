/*
 * Declares the MVP contract for the group list screen: the presenter turns the model's Observable
 * list of groups into view calls that toggle loading, show an error text or replace the displayed
 * list.
 */
package com.garsavan.app.ui.contacts.group;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.viewmodel.GroupListViewModel;

import java.util.List;

import rx.Observable;

public interface GroupListContract {

    interface View extends BaseView {

        void showLoading();

        void hideLoading();

        void showErrorInfo(String errorInfo);

        void updateView(List<GroupListViewModel> groupList);
    }

    abstract class GroupListPresenter extends BasePresenter<GroupListContract.View, GroupListContract.GroupListModel> {

        public abstract void queryGroupList();
    }

    interface GroupListModel extends BaseModel {

        Observable<List<GroupListViewModel>> queryGroupList();
    }
}
