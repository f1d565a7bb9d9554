/*
 * Defines the settings page's three roles: the View shows messages and a loading state, the Model
 * clears stored messages, and the Presenter links them through emptyMessage.
 */
package com.garsavan.app.ui.setting;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;

/**
 * desc 设置
 */
public interface SettingContract {

    interface View extends BaseView {
        void showMsg(String text);

        void showLoading();

        void hideLoading();
    }

    interface Model extends BaseModel {
        void emptyMessage(String cube);
    }

    abstract class Presenter extends BasePresenter<View, Model> {

        public abstract void emptyMessage(String cube);
    }
}
