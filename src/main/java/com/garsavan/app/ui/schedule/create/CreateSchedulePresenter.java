/*
 * Runs one create request. It shows loading, wraps the three participant lists as JSONArrays,
 * calls the model, and applies RxSchedulers before subscribing. A non-null result closes the
 * screen, then asks ScheduleManager to sync the new schedule by id and set a local alarm for it.
 * An error and a null result both show the same failure text, and the subscription is registered
 * with the inherited mRxManager.
 */
package com.garsavan.app.ui.schedule.create;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.manager.ScheduleManager;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;
import com.garsavan.app.data.model.viewmodel.CreateScheduleViewModel;

import java.util.List;

import org.json.JSONArray;

import rx.Subscription;

public class CreateSchedulePresenter extends CreateScheduleContract.Presenter {

    @Override
    void createSchedule(int type, String title, long startTime, long endTime, String remind, String repeat,
                        List<Long> accountId, List<String> emailId, List<String> phoneId) {
        mView.showLoading();
        // Each JSONArray is built from a list's elements; for example, ids 3 and 7 become [3,7].
        Subscription subscription = mModel.createSchedule(type, title, startTime, endTime, remind,
                repeat, new JSONArray(accountId),
                new JSONArray(emailId), new JSONArray(phoneId))
                .compose(RxSchedulers.<CreateScheduleViewModel>applySchedulers())
                .subscribe(new BaseSubscriber<CreateScheduleViewModel>() {
                    @Override
                    protected void _onError(String message) {
                        // Loading is hidden before the failure toast, and the detailed message
                        // goes only to the log.
                        mView.hideLoading();
                        mView.onFail("添加失败");
                        Logger.error("创建日程出错：" + message);
                    }

                    @Override
                    protected void _onNext(CreateScheduleViewModel viewModel) {
                        mView.hideLoading();
                        // A null result is treated as a failure, just like an error.
                        if (viewModel != null) {
                            Logger.info("创建日程返回的数据：" + viewModel.toString());
                            mView.onSuccessCreateSchedule(viewModel);
                            //拉取日程接口
                            ScheduleManager.getInstance().syncSchedule(viewModel.scheduleId);
                            //创建日程后，对本地日程添加通知
                            ScheduleManager.getInstance().scheduleAlarm(mContext, ScheduleManager.getInstance()
                                    .convertToSchedule(viewModel));
                        } else {
                            mView.onFail("添加失败");
                        }
                    }
                });

        mRxManager.add(subscription);
    }
}
