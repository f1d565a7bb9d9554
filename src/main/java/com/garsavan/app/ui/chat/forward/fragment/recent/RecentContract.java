/*
 * Defines the view, model and presenter roles for the forward screen's recent-chats tab. The
 * presenter gets an Observable of recent-message entries from the model and forwards the list or
 * an error text to the view.
 */
package com.garsavan.app.ui.chat.forward.fragment.recent;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.viewmodel.MessageRecentViewModel;

import java.util.List;

import rx.Observable;

public interface RecentContract {
    interface View extends BaseView {
        void showErrorInfo(String info);

        void updateView(List<MessageRecentViewModel> messageRecentViewModelList);
    }

    interface Model extends BaseModel {
        Observable<List<MessageRecentViewModel>> queryRecentList();
    }

    abstract class Presenter extends BasePresenter<View, Model> {
        public abstract void queryRecentList();
    }
}
