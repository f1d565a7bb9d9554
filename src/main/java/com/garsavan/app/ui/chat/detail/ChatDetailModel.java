/*
 * Backs the chat detail screen with the shared user, message and recent-chat repositories, each
 * reached through getInstance. Reads are returned as Observables for the presenter to schedule;
 * writes are issued directly and return nothing.
 */
package com.garsavan.app.ui.chat.detail;

import com.garsavan.app.data.model.remotemodel.MessageRecentEntity;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.repository.MessageRecentRepository;
import com.garsavan.app.data.repository.MessageRepository;
import com.garsavan.app.data.repository.UserRepository;

import rx.Observable;
import rx.functions.Func1;

public class ChatDetailModel implements ChatDetailContract.Model {

    @Override
    public Observable<UserEntity> queryChatUser(long userId) {
        return UserRepository.getInstance()
                .queryByUserId(userId);
    }

    @Override
    public Observable<Boolean> queryIsTop(String chatId) {
        return MessageRecentRepository.getInstance()
                .queryByCube(chatId)
                .map(new Func1<MessageRecentEntity, Boolean>() {
                    @Override
                    public Boolean call(MessageRecentEntity messageRecentEntity) {
                        // A chat with no recent-chat entry maps to false, so it shows as not
                        // pinned instead of producing a null Boolean.
                        if (messageRecentEntity != null) {
                            return messageRecentEntity.isTop;
                        } else {
                            return false;
                        }
                    }
                });
    }

    @Override
    public void updateIsTop(String chatId, boolean isTop) {
        MessageRecentRepository.getInstance()
                .updateIsTop(chatId, isTop);
    }

    @Override
    public void clearMessage(String currentId, String chatId) {
        //1.清空聊天记录
        MessageRepository.getInstance().deleteByGroupCube(currentId, chatId);
        //2.清空最近聊天记录
        MessageRecentRepository.getInstance().updateContent(chatId, "");
    }

}
