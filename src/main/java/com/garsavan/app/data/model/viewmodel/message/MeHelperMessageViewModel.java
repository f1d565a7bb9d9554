/*
 * Message view model for helper notices whose only payload is text; the caller chooses the
 * SXMessageType.
 */
package com.garsavan.app.data.model.viewmodel.message;

import com.garsavan.app.data.model.SXMessageType;

/**
 * Me助消息（问候、拒绝好友、会议通知）
 */
public class MeHelperMessageViewModel extends MessageViewModel {

    private String content;     //消息内容

    public MeHelperMessageViewModel(SXMessageType type, String content) {
        super(type);
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
