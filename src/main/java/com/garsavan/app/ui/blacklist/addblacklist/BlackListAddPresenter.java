/*
 * Loads contacts for the add-to-blacklist screen by subscribing to the model's stream and
 * forwarding the outcome to the view.
 */
package com.garsavan.app.ui.blacklist.addblacklist;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.data.model.remotemodel.UserEntity;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class BlackListAddPresenter extends BlackListAddContract.Presenter {

    @Override
    public void onStart() {

    }

    @Override
    public void loadContactsList() {
        // showLoading is called before subscribing, and both the success and error callbacks call
        // hideLoading, so the indicator is closed however the stream ends.
        mView.showLoading();
        Subscription subscription = mModel.loadContactsList(mContext).subscribe(
                new Action1<List<UserEntity>>() {
                    @Override
                    public void call(List<UserEntity> users) {
                        mView.hideLoading();
                        // The list is cast because fillUsers is declared to take an ArrayList.
                        mView.fillUsers((ArrayList<UserEntity>) users);
                        Logger.info(users.toString());
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mView.hideLoading();
                        mView.showMsg("获取联系人列表异常");
                        Logger.error("获取联系人列表异常");
                        throwable.printStackTrace();
                    }
                });
        // The subscription is handed to mRxManager rather than kept in a field here.
        mRxManager.add(subscription);
    }
}
