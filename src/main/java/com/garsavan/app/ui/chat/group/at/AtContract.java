/*
 * Defines the mention picker's view, model and presenter roles. The presenter asks the model for
 * an observable member list and hands the result or an error to the view.
 */
package com.garsavan.app.ui.chat.group.at;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.remotemodel.UserEntity;

import java.util.List;

import rx.Observable;

public interface AtContract {
    interface View extends BaseView {
        void showGroupMemberList(List<UserEntity> memberList);

        void showErrorInfo(String msg);
    }

    interface Model extends BaseModel {
        /**
         * Emits the members of the group with the given id.
         */
        Observable<List<UserEntity>> queryGroupMemberList(long groupId);
    }

    abstract class Presenter extends BasePresenter<View, Model> {
        public abstract void queryGroupMemberList(long groupId);
    }
}
