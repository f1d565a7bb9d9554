/*
 * Subscribes to the model's contact stream and turns the outcome into view calls. hideLoading
 * always comes first, followed by fillAdapter with the list on success or showMsg on error. A null
 * list is replaced with an empty one, so the view never receives null.
 */
package com.garsavan.app.ui.addfriend.mobile;

import android.content.Context;

import com.garsavan.app.data.model.remotemodel.PhoneContacts;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class MobileFriendPresenter extends MobileFriendContract.Presenter {

    @Override
    public void loadPhoneContacts(Context context) {
        mModel.loadPhoneContacts(context)
                .subscribe(new Action1<List<PhoneContacts>>() {
                               @Override
                               public void call(List<PhoneContacts> listData) {
                                   mView.hideLoading();
                                   // A non-null list is cast, so the model's list must be an
                                   // ArrayList to reach the view.
                                   if(listData==null){
                                       mView.fillAdapter(new ArrayList<PhoneContacts>());
                                   }else{
                                       mView.fillAdapter((ArrayList<PhoneContacts>) listData);
                                   }
                               }
                           }

                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                mView.hideLoading();
                                mView.showMsg("手机联系人加载异常");
                            }
                });
    }
}
