/*
 * Declares the view, model and presenter roles for the group notice screen. The model returns Rx
 * observables for the publisher lookup and the notice update, the presenter subscribes to them and
 * pushes results to the view, and the view renders them or closes.
 */
package com.garsavan.app.ui.chat.group.update.notice;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.remotemodel.GroupEntity;
import com.garsavan.app.data.model.remotemodel.UserEntity;

import rx.Observable;

public interface GroupNoticeContract {

    public interface View extends BaseView {

        void showLoading();

        void hideLoading();

        //显示发布者
        void showPublisher(UserEntity userBean);

        void showErrorInfo(String msg);

        void close();

    }

    public interface Model extends BaseModel {

        Observable<UserEntity> queryPublisher(long userId);

        Observable<GroupEntity> updateGroupNotice(long groupId, long noticeId, String content);
    }

    /**
     * The generic parameters bind this presenter's view and model types, which the implementation
     * reaches as mView and mModel.
     */
    public static abstract class Presenter extends BasePresenter<View, Model> {

        public abstract void queryPublisher(long userId);

        public abstract void updateGroupNotice(long groupId, long noticeId, String content);
    }

}
