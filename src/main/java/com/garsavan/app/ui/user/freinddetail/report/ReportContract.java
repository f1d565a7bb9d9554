package com.garsavan.app.ui.user.freinddetail.report;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.remotemodel.ResultData;

import org.json.JSONArray;

import rx.Observable;

/**
 * Links the report screen's parts: the view exposes loading and result callbacks, and the model
 * returns an observable ResultData for a report request. The presenter base adds an abstract
 * report step and an empty onStart.
 */
public interface ReportContract {
    interface View extends BaseView{
        void onSuccess();
        void onFailed(String msg);
        void showLoading();
        void hideLoading();
    }

    interface Model extends BaseModel{
        Observable<ResultData> report(long userId, long groupId, JSONArray category, String description);
    }

    abstract class Presenter extends BasePresenter<ReportContract.View, ReportContract.Model> {
        @Override
        public void onStart() {}

        public abstract void report(long userId, long groupId, JSONArray category, String description);
    }
}
