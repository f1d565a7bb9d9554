/*
 * Returns UserRepository's contact query as an Observable, passed through the
 * RxSchedulers.applySchedulers transformer, for the presenter to subscribe to.
 */
package com.garsavan.app.ui.blacklist.addblacklist;

import android.content.Context;

import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.repository.UserRepository;
import com.garsavan.app.event.RxSchedulers;

import java.util.List;

import rx.Observable;

public class BlackListAddModel implements BlackListAddContract.Model {


    @Override
    public Observable<List<UserEntity>> loadContactsList(Context context) {
        return UserRepository.getInstance().queryContactsList().compose(RxSchedulers.<List<UserEntity>>applySchedulers());
    }
}
