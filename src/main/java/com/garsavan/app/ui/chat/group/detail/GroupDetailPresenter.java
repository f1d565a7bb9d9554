/*
 * Drives the group detail screen. It loads details with the loading dialog shown around the
 * request, deletes the group and then sends the view to the main page, and clears messages or sets
 * the pin flag through the model. onStart subscribes to a refresh event on mRxManager, so that
 * posting a group id under that event triggers a reload.
 */
package com.garsavan.app.ui.chat.group.detail;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.data.model.remotemodel.GroupDeleteData;
import com.garsavan.app.data.model.viewmodel.GroupDetailViewModel;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxBus;
import com.garsavan.app.event.RxSchedulers;

import rx.Subscription;
import rx.functions.Action1;

public class GroupDetailPresenter extends GroupDetailContract.Presenter {

    @Override
    public void queryGroupDetail(long groupId) {
        // The loading dialog is shown before subscribing; hideLoading is called from
        // onCompleted and from _onError.
        mView.showLoading();
        Subscription mSub = mModel.queryGroupDetail(groupId)
                .compose(RxSchedulers.<GroupDetailViewModel>applySchedulers())
                .subscribe(new BaseSubscriber<GroupDetailViewModel>() {
                    @Override
                    protected void _onNext(GroupDetailViewModel groupDetail) {
                        // The view ignores a null result.
                        mView.updateView(groupDetail);
                    }

                    @Override
                    protected void _onError(String message) {
                        mView.hideLoading();
                        mView.showTipsInfo("查询群组详情失败");
                    }

                    @Override
                    public void onCompleted() {
                        mView.hideLoading();
                    }
                });
        mRxManager.add(mSub);
    }

    @Override
    public void deleteGroup(long groupId){
        Subscription mSub = mModel.deleteGroup(groupId)
                .compose(RxSchedulers.<GroupDeleteData>applySchedulers())
                .subscribe(new BaseSubscriber<GroupDeleteData>() {
                    @Override
                    protected void _onNext(GroupDeleteData groupDelete) {
                        // A null result neither navigates nor reports an error.
                        if(groupDelete!=null){
                            mView.gotoMainPage();
                        }
                    }

                    @Override
                    protected void _onError(String message) {
                        mView.showTipsInfo("操作失败");
                    }
                });
        mRxManager.add(mSub);
    }

    @Override
    public void clearGroupMessage(String groupCube) {
        // The event is posted only after the model call returns, and the toast is shown last,
        // whatever the outcome.
        mModel.clearGroupMessage(groupCube);
        RxBus.getInstance().post("event_clear_chat_message",true);
        mView.showTipsInfo("已清空");
    }

    @Override
    public void updateIsTop(String groupCube,boolean isStick) {
        // No view update follows, since the switch already shows the new state.
        mModel.updateIsTop(groupCube,isStick);
    }

    @Override
    public void onStart() {
        mRxManager.on("event_refresh_group_detail", new Action1<Object>() {
            @Override
            public void call(Object o) {
                // The payload must be a Long: any other type throws ClassCastException, and null
                // throws NullPointerException when it is unboxed.
                long groupId = (Long) o;
                Logger.info("刷新群组详情groupId：" + groupId);
                queryGroupDetail(groupId);
            }
        });
    }
}
