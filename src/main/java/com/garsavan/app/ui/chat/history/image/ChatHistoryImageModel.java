/*
 * Passes image message queries for a chat straight through to MessageManager.loadImageMessages and
 * returns that Observable unchanged.
 */
package com.garsavan.app.ui.chat.history.image;

import com.garsavan.app.data.model.viewmodel.message.MessageViewModel;
import com.garsavan.app.manager.MessageManager;

import java.util.List;

import rx.Observable;

/**
 * 聊天图片列表
 */

public class ChatHistoryImageModel implements ChatHistoryImageContract.Model {

    @Override
    public Observable<List<MessageViewModel>> queryImageMessageList(String chatId, int chatType) {
        return MessageManager.getInstance().loadImageMessages(chatId,chatType);
    }
}
