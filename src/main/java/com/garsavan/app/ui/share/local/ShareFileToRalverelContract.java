/*
 * Groups the empty View and Model contracts for the file-sharing screen, and a Presenter typed on
 * both through BasePresenter.
 */
package com.garsavan.app.ui.share.local;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;

public interface ShareFileToRalverelContract {

    interface View extends BaseView {

    }

    interface Model extends BaseModel{
    }

    abstract class Presenter extends BasePresenter<View, Model> {

    }

}
