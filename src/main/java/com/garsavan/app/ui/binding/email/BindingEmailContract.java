/*
 * Defines the email-binding view callbacks and the model's verifyEmail call, which returns an
 * Observable of ResultData. It also defines an abstract presenter with an empty onStart(), whose
 * subclasses must implement verifyEmail(userId, email).
 */
package com.garsavan.app.ui.binding.email;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.remotemodel.ResultData;

import rx.Observable;

/**
 * 邮箱绑定接口
 */
public interface BindingEmailContract {

    interface View extends BaseView {
        void verifySuccess();

        void showMsg(String msg);
    }

    interface Model extends BaseModel {
        Observable<ResultData> verifyEmail(String userId, String email);
    }

    abstract class Presenter extends BasePresenter<View, Model> {
        @Override
        public void onStart() {

        }

        public abstract void verifyEmail(String userId, String email);
    }

}
