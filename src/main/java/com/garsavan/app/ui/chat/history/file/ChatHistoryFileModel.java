/*
 * Supplies the chat file screen's data. Queries are passed straight to MessageManager, and
 * deletion walks the given list, removing each message through MessageRepository by its serial
 * number.
 */
package com.garsavan.app.ui.chat.history.file;

import com.garsavan.app.data.model.viewmodel.message.FileMessageViewModel;
import com.garsavan.app.data.model.viewmodel.message.MessageViewModel;
import com.garsavan.app.data.repository.MessageRepository;
import com.garsavan.app.manager.MessageManager;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * 聊天文件列表
 */

public class ChatHistoryFileModel implements ChatHistoryFileContract.Model {

    @Override
    public Observable<Boolean> deleteFileMessageList(List<FileMessageViewModel> list) {
        // Nothing is deleted until the Observable is subscribed. Elements are handled in order,
        // each emitting its own value. For the list [a, null, b], a and b are deleted by serial
        // number, and the emissions are true, false, true.
        return Observable.from(list)
                .map(new Func1<FileMessageViewModel, Boolean>() {
                    @Override
                    public Boolean call(FileMessageViewModel fileMessageViewModel) {
                        if(fileMessageViewModel != null){
                            long sn = fileMessageViewModel.getSerialNumber();
                            MessageRepository.getInstance().deleteBySn(sn);
                            return true;
                        }
                        return false;
                    }
                });
    }

    @Override
    public Observable<List<MessageViewModel>> queryFileMessageList(String chatId, int chatType) {
        return MessageManager.getInstance().loadFileMessages(chatId,chatType);
    }
}
