/*
 * Defines the roles of the search screen: the model returns an Observable of matches for a key,
 * the presenter runs it, and the view receives either the list or a message.
 */
package com.garsavan.app.ui.addfriend.search;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.viewmodel.AddSearchViewModel;

import java.util.List;

import rx.Observable;

public interface AddSearchContract {
    interface Model extends BaseModel {
        Observable<List<AddSearchViewModel>> search(String inputKey);
    }

    interface View extends BaseView {
        void fillAdapter(List<AddSearchViewModel> viewModels);

        void showMsg(String msg);
    }

    /**
     * onStart does nothing, so a search starts only when search is called.
     */
    abstract class Presenter extends BasePresenter<View, Model> {
        @Override
        public void onStart() {
        }

        public abstract void search(String inputKey);
    }
}
