/*
 * Passes one page request straight through to the shared CollectionBoxManager instance and returns
 * its Observable unchanged.
 */
package com.garsavan.app.ui.schedule.collectionbox;

import com.garsavan.app.manager.CollectionBoxManager;
import com.garsavan.app.data.model.viewmodel.CollectionBoxListViewModel;

import rx.Observable;

public class CollectionBoxModel implements CollectionBoxContract.Model {
    @Override
    public Observable<CollectionBoxListViewModel> getCollectionBoxList(long updateTime, long startTime, long endTime, int status, long nextScheduleId) {
        return CollectionBoxManager.getInstance().queryCollectionBox(updateTime, startTime, endTime, status, nextScheduleId);
    }
}
