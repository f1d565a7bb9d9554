/*
 * Defines the group-creation view, model and presenter roles. The model returns observables for
 * the contact list and for creating a group from user ids and a name. The presenter drives both
 * calls and reports back to the view.
 */
package com.garsavan.app.ui.chat.group.create;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.remotemodel.GroupEntity;
import com.garsavan.app.data.model.remotemodel.UserEntity;

import java.util.List;

import rx.Observable;

public interface GroupCreateContract {
    interface View extends BaseView {
        void showErrorInfo(String msg);

        void updateListView(List<UserEntity> contactsList);

        /**
         * Called with the created group, whose cube and id the view uses for the local message and
         * for opening the chat.
         */
        void createGroupSuccess(GroupEntity groupEntity);
    }

    interface Model extends BaseModel {
        Observable<List<UserEntity>> queryContactsList();

        /**
         * Takes the full member id list and the group name, and emits the created group.
         */
        Observable<GroupEntity> createGroup(List<Long> userIdList, String name);
    }

    abstract class Presenter extends BasePresenter<View, Model> {
        public abstract void queryContactsList();

        public abstract void createGroup(List<Long> userIdList, String name);
    }
}
