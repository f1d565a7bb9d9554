/*
 * Hands the local search to the LocalSearchManager singleton and returns its Observable unchanged;
 * the presenter applies the schedulers.
 */
package com.garsavan.app.ui.contacts.searchlocal;

import android.content.Context;

import com.garsavan.app.data.model.viewmodel.SearchLocalViewModel;
import com.garsavan.app.manager.LocalSearchManager;

import rx.Observable;

/**
 * 搜索本地
 */
public class SearchLocalFriendModel implements SearchLocalFriendContact.Model {
    @Override
    public Observable<SearchLocalViewModel> searchLocalByKey(String inputKey, Context context) {
        return LocalSearchManager.getInstance().search(inputKey, context);
    }
}
