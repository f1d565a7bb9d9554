/*
 * Declares the three roles of the collection box search screen. The model returns results as
 * RxJava Observables for a keyword, either local or paged by a next schedule id. The presenter
 * turns those results into view calls, and the view shows them along with a footer mode and a
 * loading state.
 */
package com.garsavan.app.ui.schedule.collectionbox.search;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.viewmodel.CollectionBoxListViewModel;

import java.util.List;

import rx.Observable;

interface SearchContract {
    interface Model extends BaseModel {

        Observable<CollectionBoxListViewModel> searchLocal(String keyword);

        Observable<CollectionBoxListViewModel> search(String keyword, long nextScheduleId);
    }

    interface View extends BaseView {
        //填充adapter
        void fillAdapter(List<CollectionBoxListViewModel.CollectionBoxViewModel> models, int type, long nextScheduleId);

        void showMsg(String msg);

        void showLoading();

        void hideLoading();
    }

    abstract class Presenter extends BasePresenter<View, Model> {
        @Override
        public void onStart() {

        }

        public abstract void searchLocal(String keyword);

        public abstract void search(String keyword, long nextScheduleId);
    }
}
