/*
 * Hands the chat id, chat type and keyword straight to the shared message manager and returns its
 * Observable of matching messages unchanged.
 */
package com.garsavan.app.ui.chat.search;

import com.garsavan.app.data.model.viewmodel.message.MessageViewModel;
import com.garsavan.app.manager.MessageManager;

import java.util.List;

import rx.Observable;

public class SearchChatModel implements SearchChatContract.Model {
    @Override
    public Observable<List<MessageViewModel>> searchMessage(String chatId, int chatType, String keyword) {
        return MessageManager.getInstance().searchMessages(chatId, chatType, keyword);
    }
}
