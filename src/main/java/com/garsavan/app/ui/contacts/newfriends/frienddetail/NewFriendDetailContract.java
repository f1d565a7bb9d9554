/*
 * Declares the pieces of the new-friend detail screen and how they meet: the View receives
 * results, loading changes and messages, the Model exposes detail lookup, apply handling and
 * friend deletion as Rx Observables, and the Presenter, typed by both through BasePresenter, sits
 * between them.
 */
package com.garsavan.app.ui.contacts.newfriends.frienddetail;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.remotemodel.DeleteContactsData;
import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.data.model.viewmodel.NewFriendsDetailViewModel;

import rx.Observable;

public interface NewFriendDetailContract {
    interface View extends BaseView {
        void onAccept();
        void onRefuse();

        void getDetailSuccess(NewFriendsDetailViewModel newFriendsDetailViewModel);
        void getDetailFail();


        /**
         * 显示加载
         */
        void showLoading();

        /**
         * 隐藏加载
         */
        void hideLoading();

        /**
         * 显示信息
         */
        void showMsg(String msg);

    }

    interface Model extends BaseModel {
        Observable<NewFriendsDetailViewModel> queryUserDetail(String cube);
        Observable<ResultData> dealApply(String index ,String action);

        Observable<DeleteContactsData> delMeFriends(long friend_user_id);
    }


    /**
     * onStart is left empty, so nothing is requested until a caller invokes one of the abstract
     * actions below.
     */
    abstract class Presenter extends BasePresenter<NewFriendDetailContract.View,NewFriendDetailContract.Model > {
        @Override
        public void onStart() {
        }

        public abstract void queryUserDetail(String cube);

        /**
         * Only index and action go to the Model; cube and name are kept for the follow-up work
         * done once the result arrives.
         */
        public abstract void dealApply(String index ,String action, final String cube,final String name);

        public abstract void delMeFriends(long userId);

    }
}
