/*
 * Supplies the recent-contacts data by delegating to the RecentMessageNotifier singleton, with no
 * filtering or caching here.
 */
package com.garsavan.app.ui.filemanager.share.fragment.recent;

import com.garsavan.app.data.model.viewmodel.MessageRecentViewModel;
import com.garsavan.app.manager.RecentMessageNotifier;

import java.util.List;

import rx.Observable;

public class RecentModel implements RecentContract.Model {

    @Override
    public Observable<List<MessageRecentViewModel>> queryRecentList() {
        return RecentMessageNotifier.getInstance().loadRecentList();
    }
}
