/*
 * Delegates searching to the AddSearchManager singleton and returns its Observable unchanged.
 */
package com.garsavan.app.ui.addfriend.search;

import com.garsavan.app.data.model.viewmodel.AddSearchViewModel;
import com.garsavan.app.manager.AddSearchManager;

import java.util.List;

import rx.Observable;

public class AddSearchModel implements AddSearchContract.Model {

    @Override
    public Observable<List<AddSearchViewModel>> search(String inputKey) {
        return AddSearchManager.getInstance().search(inputKey);
    }
}
