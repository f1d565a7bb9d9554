/*
 * Declares the roles of the chat file screen. The view takes query results and error text and can
 * be asked to reload. The model returns Observables for querying and deleting file messages. The
 * presenter, bound to a view and a model through BasePresenter, turns view requests into model
 * calls.
 */
package com.garsavan.app.ui.chat.history.file;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.viewmodel.message.FileMessageViewModel;
import com.garsavan.app.data.model.viewmodel.message.MessageViewModel;

import java.util.List;

import rx.Observable;

/**
 * 聊天文件列表
 */

public interface ChatHistoryFileContract {

    interface View extends BaseView{

        void updateView(List<MessageViewModel> list);

        /**
         * The presenter calls this after a delete to make the view query again.
         */
        void refreshView();

        void showErrorInfo(String msg);
    }

    interface Model extends BaseModel{

        Observable<List<MessageViewModel>> queryFileMessageList(String chatId, int chatType);

        /**
         * ChatHistoryFileModel emits one Boolean per list element here, not a single overall
         * result.
         */
        Observable<Boolean> deleteFileMessageList(List<FileMessageViewModel> list);

    }

    abstract class Presenter extends BasePresenter<View, Model>{

        public abstract void queryFileMessageList(String chatId, int chatType);

        public abstract void deleteFileMessageList(List<FileMessageViewModel> list);
    }
}
