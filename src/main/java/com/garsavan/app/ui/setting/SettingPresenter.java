/*
 * Clears chat history: shows loading, lets the model delete the data, hides loading, then posts
 * event_refresh_recent_message on RxBus so listeners can reload recent chats.
 */
package com.garsavan.app.ui.setting;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.event.RxBus;

public class SettingPresenter extends SettingContract.Presenter {

    @Override
    public void emptyMessage(String cube) {
        Logger.d("清空聊天记录");
        mView.showLoading();
        mModel.emptyMessage(cube);
        mView.hideLoading();
        RxBus.getInstance().post("event_refresh_recent_message", null);
    }

    @Override
    public void onStart() {

    }


}
