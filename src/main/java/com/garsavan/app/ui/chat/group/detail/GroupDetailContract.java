/*
 * Declares the three roles of the group detail screen: the View that displays results, the
 * abstract Presenter that takes user actions, and the Model that reaches storage and the network.
 */
package com.garsavan.app.ui.chat.group.detail;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.remotemodel.GroupDeleteData;
import com.garsavan.app.data.model.viewmodel.GroupDetailViewModel;

import rx.Observable;

public interface GroupDetailContract {

    interface View extends BaseView {
        void gotoMainPage();

        void showLoading();

        void hideLoading();

        void showTipsInfo(String msg);

        void updateView(GroupDetailViewModel groupDetail);
    }

    abstract class Presenter extends BasePresenter<View, Model> {
        public abstract void queryGroupDetail(long groupId);

        public abstract void deleteGroup(long groupId);

        public abstract void clearGroupMessage(String groupCube);

        public abstract void updateIsTop(String groupCube,boolean isStick);

    }

    /**
     * Query and delete return Observables that the presenter subscribes to, while clearing
     * messages and setting the top flag are plain void calls with no result to observe.
     */
    interface Model extends BaseModel{
        Observable<GroupDetailViewModel> queryGroupDetail(long groupId);

        Observable<GroupDeleteData> deleteGroup(long groupId);

        void clearGroupMessage(String groupCube);

        void updateIsTop(String groupCube,boolean isStick);
    }
}
