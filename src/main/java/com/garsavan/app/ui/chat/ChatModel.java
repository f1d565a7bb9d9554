package com.garsavan.app.ui.chat;

import com.garsavan.app.data.model.remotemodel.ConferenceEntity;
import com.garsavan.app.data.model.remotemodel.GroupEntity;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.viewmodel.message.MessageViewModel;
import com.garsavan.app.data.repository.ConferenceRepository;
import com.garsavan.app.data.repository.GroupRepository;
import com.garsavan.app.data.repository.UserRepository;
import com.garsavan.app.manager.MessageManager;

import java.util.List;

import rx.Observable;

/**
 * Implements the chat Model by forwarding each query to a singleton: user, group and conference
 * lookups go to their repositories, and message loads go to MessageManager. It keeps no state and
 * returns each Observable as received; scheduling, subscription and null checks are left to the
 * presenter.
 */
public class ChatModel implements ChatContract.Model {
    public ChatModel() {

    }

    @Override
    public Observable<UserEntity> queryChatUser(String userCube) {
        return UserRepository.getInstance().queryByUserCube(userCube);
    }

    @Override
    public Observable<GroupEntity> queryChatGroup(String groupCube) {
        return GroupRepository.getInstance().queryGroupByGroupCube(groupCube);
    }

    @Override
    public Observable<ConferenceEntity> queryChatConference(String conferenceId) {
        return ConferenceRepository.getInstance().queryConferenceByCube(conferenceId);
    }

    @Override
    public Observable<MessageViewModel> queryMessageBySn(long messageSn) {
        return MessageManager.getInstance().loadMessageBySn(messageSn);
    }

    @Override
    public Observable<List<MessageViewModel>> queryMessageList(String chatId, int msgCount, long lastMsgTime, long maxTime) {
        return MessageManager.getInstance().loadMessages(chatId, msgCount, lastMsgTime, maxTime);
    }

}
