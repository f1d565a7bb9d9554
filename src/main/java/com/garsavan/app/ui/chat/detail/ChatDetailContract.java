/*
 * Declares the model, view and presenter roles for the chat detail screen. Reads return rx
 * Observables, which the presenter subscribes to and passes to the view's show methods. The pin
 * update and history clearing are plain void calls that report no result back.
 */
package com.garsavan.app.ui.chat.detail;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.remotemodel.UserEntity;

import rx.Observable;

public interface ChatDetailContract {

    interface Model extends BaseModel {

        Observable<UserEntity> queryChatUser(long userId);

        Observable<Boolean> queryIsTop(String chatId);

        void updateIsTop(String chatId, boolean isTop);

        void clearMessage(String currentId, String chatId);
    }

    interface View extends BaseView {
        void showChatUser(UserEntity user);

        void showIsTop(boolean isTop);

        void showTipsInfo(String msg);
    }

    abstract class Presenter extends BasePresenter<View, Model> {
        public abstract void queryChatUser(long userId);

        public abstract void queryIsTop(String chatId);

        public abstract void updateIsTop(String chatId, boolean isTop);

        public abstract void clearMessage(String currentId, String chatId);
    }
}
