/*
 * Defines the new-friends screen's three roles: a model that supplies the pending friend
 * applications and handles one by id and status, a view that shows them with loading and error
 * feedback, and a presenter that ties the two together through the generic parameters of
 * BasePresenter.
 */
package com.garsavan.app.ui.contacts.newfriends;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.data.model.viewmodel.NewFriendsViewModel;

import java.util.List;

import rx.Observable;

public interface NewFriendsContract {

    interface NewFriendsModel extends BaseModel {
        Observable<List<NewFriendsViewModel>> queryAllNewFriends();

        /**
         * The status string is passed on unchanged to the manager.
         */
        Observable<ResultData> dealApply(String applyID, String status);
    }

    interface NewFriendsView extends BaseView {
        //刷新列表
        void refreshListView();

        void showErrorInfo(String message);

        //显示进度
        void showLoading();

        //关闭进度
        void hideLoading();

        void updateView(List<NewFriendsViewModel> newFriendsViewModels);
    }

    abstract class NewFriendsPresenter extends BasePresenter<NewFriendsView, NewFriendsModel> {
        public abstract void queryAllNewFriends();

        /**
         * userId and userName are not sent with the apply; the presenter uses them only after a
         * successful result, to sync the contact and build the greeting message.
         */
        public abstract void dealApply(String applyId, String status, String userId,String userName);

    }
}
