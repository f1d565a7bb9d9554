/*
 * Declares the user screen's MVP types: a view with loading hooks, an empty model, and an abstract
 * presenter whose onStart does nothing.
 */
package com.garsavan.app.ui.user;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;

public interface UserContract {

    interface View extends BaseView {
        public void showLoading();
        public void hideLoading();
    }

    interface Model extends BaseModel {
    }

    abstract class Presenter extends BasePresenter<View, Model> {

        public Presenter() {}

        @Override
        public void onStart(){
        }
    }
}
