/*
 * Declares the friend-request screen's three roles. The view reports success or a message, and the
 * model sends the request with only the user id and note. The presenter also receives the target's
 * cube string.
 */
package com.garsavan.app.ui.addfriend.verify;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.remotemodel.ResultData;

import rx.Observable;

/**
 * 发送验证消息
 */
public interface AddVerifyContract {

    interface View extends BaseView {
        void applySuccess();

        void showMsg(String msg);
    }

    interface Model extends BaseModel {
        /**
         * 申请添加好友
         */
        Observable<ResultData> applyContacts(long user_id, String desc);
    }

    abstract class Presenter extends BasePresenter<View, Model> {
        @Override
        public void onStart() {

        }

        //申请添加好友
        public abstract void applyContacts(long user_id, String user_cube,String desc);

    }
}
