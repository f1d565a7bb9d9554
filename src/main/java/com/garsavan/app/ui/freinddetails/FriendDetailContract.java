/*
 * Declares the view, model and presenter roles for the friend detail screen. The presenter asks
 * the model for a user by numeric id or by cube string, or asks it to delete a user, and reports
 * back through the view callbacks.
 */
package com.garsavan.app.ui.freinddetails;

import android.content.Context;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.entity.DelMeFriendData;
import com.garsavan.app.data.entity.User;

import rx.Observable;

/**
 * 好友详情契约类
 */
public interface FriendDetailContract {

    interface View extends BaseView{
        void getDetailSuccess(User user);

        void showMsg(String msg);

        void showLoading();

        void hideLoading();
    }

    /**
     * Both operations return Observables, so the work is started by the presenter's subscription.
     */
    interface Model extends BaseModel{
        Observable<User> getUserDetail(Context context, long userId, String userCube);

        Observable<DelMeFriendData> deleteUser(User user);
    }

    abstract class Presenter extends BasePresenter<View, Model>{

        /**
         * Left empty, so subclasses need no start-up work.
         */
        @Override
        public void onStart() {

        }

        /**
         * 获取联系人详情
         *
         * @param userId
         */
        public abstract void getUserDetail(final long userId);

        /**
         * 获取联系人详情
         *
         * @param userCube
         */
        public abstract void getUserDetail(final String userCube);

        /**
         * 删除好友
         *
         * @param user
         */
        public abstract void deleteUser(final User user);
    }
}
