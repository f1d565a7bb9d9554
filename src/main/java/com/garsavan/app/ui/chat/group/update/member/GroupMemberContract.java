/*
 * Declares the three roles shared by the group member screens. View is implemented by both
 * activities, and Presenter offers contact query, add and delete operations. Model returns RxJava
 * Observables for the same three calls, which the presenter maps onto View callbacks. The add and
 * delete calls take a group id plus member ids and yield a GroupEntity.
 */
package com.garsavan.app.ui.chat.group.update.member;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.remotemodel.GroupEntity;
import com.garsavan.app.data.model.remotemodel.UserEntity;

import java.util.List;

import rx.Observable;

public interface GroupMemberContract {

    interface View extends BaseView{

        /**
         * Receives the fetched contacts. Only the add screen requests them, so only it fills this
         * in.
         */
        void showContactsList(List<UserEntity> users);

        void showLoading();

        void hideLoading();

        void showErrorInfo(String message);

        /**
         * Called after a successful add or delete, and both activities finish in response.
         */
        void close();
    }

    abstract class Presenter extends BasePresenter<View, Model> {

        public abstract void queryContactsList();

        public abstract void addGroupMember(long groupId, List<Long> memberList);

        public abstract void deleteGroupMember(long groupId, List<Long> memberList);
    }

    interface Model extends BaseModel {

        Observable<List<UserEntity>> queryContactsList();

        Observable<GroupEntity> addGroupMember(long groupId, List<Long> memberList);

        Observable<GroupEntity> deleteGroupMember(long groupId, List<Long> memberList);
    }
}
