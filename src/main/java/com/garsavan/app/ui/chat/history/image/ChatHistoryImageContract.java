/*
 * Declares the view, model and presenter roles for the chat image screen. There is a single query,
 * with no delete and no refresh call back to the view.
 */
package com.garsavan.app.ui.chat.history.image;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.viewmodel.message.MessageViewModel;

import java.util.List;

import rx.Observable;

/**
 * 聊天图片列表
 */

public interface ChatHistoryImageContract {

    interface View extends BaseView{

        void updateView(List<MessageViewModel> list);

        void showErrorInfo(String msg);
    }

    interface Model extends BaseModel{

        /**
         * The Observable is expected to emit the image messages for the given chat.
         */
        Observable<List<MessageViewModel>> queryImageMessageList(String chatId, int chatType);

    }

    abstract class Presenter extends BasePresenter<View, Model>{

        public abstract void queryImageMessageList(String chatId, int chatType);
    }
}
