/*
 * Declares the roles for the report screen: the presenter forwards a report to the model's
 * Observable and answers through the view's loading, success and failure callbacks.
 */
package com.garsavan.app.ui.freinddetails.report;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.entity.ResultData;

import org.json.JSONArray;

import rx.Observable;

public interface ReportContract {

    interface View extends BaseView {

        void showLoading();

        void hideLoading();

        void onFailed(String msg);

        void onSuccess();
    }

    interface Model extends BaseModel {

        /**
         * jsonArray carries the reason codes; groupId is passed unchanged alongside userId.
         */
        Observable<ResultData> report(long userId, long groupId, JSONArray jsonArray, String content);
    }

    abstract class Presenter extends BasePresenter<View, Model> {

        @Override
        public void onStart() {

        }

        public abstract void report(long userId, long groupId, JSONArray jsonArray, String content);
    }

}
