/*
 * Supplies the recent-chats data by returning RecentMessageNotifier's loadRecentList Observable
 * from its singleton.
 */
package com.garsavan.app.ui.chat.forward.fragment.recent;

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
