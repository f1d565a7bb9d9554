/*
 * Defines the MVP pieces of the file-dynamic screen. The model returns, as Observables, a message
 * list for a time range and a user or group looked up by cube id. The view receives the built
 * FileDynamic list and loading signals. The abstract presenter has an empty onStart and leaves
 * getDynamicData to subclasses.
 */
package com.garsavan.app.ui.filemanager.filedynamic;

import android.content.Context;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.entity.FileDynamic;

import cube.service.message.MessageEntity;

import java.io.Serializable;
import java.util.List;

import rx.Observable;

public interface FileDynamicContract {
    interface Model extends BaseModel {

        Observable<List<MessageEntity>> getDynamicData(Context context, long start, long end);

        Observable<Serializable> getUserOrGroupByCube(Context context, String cube);
    }

    interface View extends BaseView {

        void hideLoading();

        void fillAdapter(List<FileDynamic> fileDynamics);

        void showLoading();
    }

    abstract class Presenter extends BasePresenter<View,Model> {
        @Override
        public void onStart() {
        }

        public abstract void getDynamicData(Context context, long start, long end);

    }
}
