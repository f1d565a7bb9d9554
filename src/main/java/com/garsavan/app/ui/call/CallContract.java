package com.garsavan.app.ui.call;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.remotemodel.UserEntity;

import rx.Observable;

/**
 * Contract for the call screen: looks up the peer user by cube id to show name and face.
 */
public interface CallContract {

    interface View extends BaseView {
        void showCallUser(UserEntity userEntity);
    }

    interface Model extends BaseModel {
        Observable<UserEntity> queryCallUser(String cube);
    }

    abstract class Presenter extends BasePresenter<View, Model> {
        @Override
        public void onStart() {
        }

        public abstract void queryCallUser(String cube);
    }
}
