/*
 * Implements the model by delegating both searches to the CollectionBoxManager singleton. search
 * passes the keyword and the paging id unchanged to searchCollectionBox, and searchLocal passes
 * only the keyword to queryCollectionBoxBySchedules.
 */
package com.garsavan.app.ui.schedule.collectionbox.search;

import com.garsavan.app.data.model.viewmodel.CollectionBoxListViewModel;
import com.garsavan.app.manager.CollectionBoxManager;

import rx.Observable;

public class SearchModel implements SearchContract.Model {
    @Override
    public Observable<CollectionBoxListViewModel> search(String keyword, long nextScheduleId) {
        return CollectionBoxManager.getInstance().searchCollectionBox(keyword, nextScheduleId);
    }

    @Override
    public Observable<CollectionBoxListViewModel> searchLocal(final String keyword) {
        return CollectionBoxManager.getInstance().queryCollectionBoxBySchedules(keyword);
    }
}
