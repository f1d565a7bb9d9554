/*
 * Declares the view, presenter and model roles shared by the alias and group-name screens. Both
 * activities implement the same View, so each must supply the loading hooks and close even if it
 * does not use them.
 */
package com.garsavan.app.ui.chat.group.update;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.remotemodel.GroupEntity;

import rx.Observable;

public interface GroupUpdateContract {

    interface View extends BaseView {

        void showLoading();

        void hideLoading();

        void showErrorInfo(String info);

        /**
         * Called once an update succeeds so that the screen can leave.
         */
        void close();

    }

    /**
     * One presenter serves both updates; each takes the group id and the new text exactly as the
     * view supplies them.
     */
    abstract class Presenter extends BasePresenter<View, Model> {

        public abstract void updateGroupMyAlias(long groupId, String myAlias);

        public abstract void updateGroupName(long groupId, String groupName);

    }

    interface Model extends BaseModel {

        /**
         * 更新群昵称
         *
         * @param groupId 群组id
         * @param myAlias 群昵称
         * @return 返回更新结果
         */
        Observable<GroupEntity> updateGroupMyAlias(long groupId, String myAlias);

        /**
         * 更新群聊名称
         *
         * @param groupId   群组id
         * @param groupName 群名称
         * @return 返回更新结果
         */
        Observable<GroupEntity> updateGroupName(long groupId, String groupName);

    }
}
