/*
 * Declares the model, view and presenter roles for chat message search. The model returns matches
 * as an Observable, and the presenter runs it and pushes results, errors and completion into the
 * view.
 */
package com.garsavan.app.ui.chat.search;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.viewmodel.message.MessageViewModel;

import java.util.List;

import rx.Observable;

public interface SearchChatContract {

    interface Model extends BaseModel {
        Observable<List<MessageViewModel>> searchMessage(String chatId, int chatType, String keyword);
    }

    interface View extends BaseView {
        void showErrorInfo(String error);

        void hideSearchView();
        void updateViewList(List<MessageViewModel> list);
    }

    abstract class Presenter extends BasePresenter<SearchChatContract.View, SearchChatContract.Model> {
        public abstract void searchMessage(String chatId, int chatType, String keyword);
    }
}
