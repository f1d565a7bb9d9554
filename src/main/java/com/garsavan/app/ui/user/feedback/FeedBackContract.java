/*
 * Defines the feedback screen's MVP pieces. The view reports loading and outcome, the presenter
 * takes the email and content to submit, and the model returns an Observable of ResultData for
 * that submission. The presenter does nothing on start.
 */
package com.garsavan.app.ui.user.feedback;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.remotemodel.ResultData;

import rx.Observable;

public interface FeedBackContract {

    interface View extends BaseView {

        void showLoading();

        void hideLoading();

        void onSuccess();

        void onFailed(String message);
    }

    abstract class Presenter extends BasePresenter<View, Model> {

        @Override
        public void onStart() {
        }

        public abstract void submitFeedback(String email, String content);
    }

    interface Model extends BaseModel {

        Observable<ResultData> submitFeedback(String email, String content);
    }

}
