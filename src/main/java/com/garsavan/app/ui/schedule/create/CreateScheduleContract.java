/*
 * Ties the create-schedule screen, presenter and model together. The View receives loading and
 * result callbacks, the Presenter takes the request with participants as Java lists, and the Model
 * takes the same fields with those lists as JSONArrays.
 */
package com.garsavan.app.ui.schedule.create;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.viewmodel.CreateScheduleViewModel;

import java.util.List;

import org.json.JSONArray;

import rx.Observable;

/**
 * 新建日程
 */
public interface CreateScheduleContract {

    interface View extends BaseView {

        void onSuccessCreateSchedule(CreateScheduleViewModel result);

        void onFail(String msg);

        void showLoading();

        void hideLoading();
    }

    /**
     * onStart is empty, so nothing loads when the presenter starts; work begins only when
     * createSchedule is called.
     */
    abstract class Presenter extends BasePresenter<View, Model> {
        @Override
        public void onStart() {

        }

        abstract void createSchedule(int type, String title, long startTime, long endTime, String remind, String repeat,
                                     List<Long> accountId, List<String> emailId, List<String> phoneId);
    }

    interface Model extends BaseModel {

        Observable<CreateScheduleViewModel> createSchedule(int type, String title, long startTime, long endTime,
                                                           String remind, String repeat,
                                                           JSONArray accountId, JSONArray emailId, JSONArray phoneId);
    }

}
