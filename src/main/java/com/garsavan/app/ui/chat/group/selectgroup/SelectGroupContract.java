/*
 * Defines the view, presenter and model roles for the group-selection screen. The presenter asks
 * the model for observables of groups and users. It pushes the outcomes back to the view through
 * updateListView, handleResult or showErrorInfo.
 */
package com.garsavan.app.ui.chat.group.selectgroup;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.remotemodel.GroupEntity;
import com.garsavan.app.data.model.remotemodel.UserEntity;

import java.util.List;

import rx.Observable;

public interface SelectGroupContract {

    interface View extends BaseView {

        /**
         * 刷新ListView
         */
        void updateListView(List<GroupEntity> groupList);

        /**
         * 处理查询到的群成员信息
         * (由群转个人)
         */
        void handleResult(List<UserEntity> userList);

        /**
         * 显示错误提示信息
         */
        void showErrorInfo(String msg);

    }

    /**
     * Binding BasePresenter to this contract's View and Model lets subclasses call both without
     * casts.
     */
    abstract class Presenter extends BasePresenter<View, Model> {

        /**
         * 查询群组列表
         */
        public abstract void queryGroupList();

        /**
         * 根据群成员id查询成员信息
         * (由群转个人)
         *
         * @param userIdList 群成员id列表
         */
        public abstract void queryMemberList(List<Long> userIdList);

    }

    /**
     * Each method returns an observable instead of data, so threading and subscription stay with
     * the presenter.
     */
    interface Model extends BaseModel {

        /**
         * 查询群组列表
         *
         * @return 群组信息集合
         */
        Observable<List<GroupEntity>> queryGroupList();

        /**
         * 批量查询用户信息
         * (由群转个人)
         *
         * @param userIdList 用户id列表
         * @return 群成员信息
         */
        Observable<List<UserEntity>> queryMemberList(List<Long> userIdList);

    }

}
