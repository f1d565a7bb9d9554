/*
 * Message view model for a centred notice line, storing the notice text under whatever
 * SXMessageType the caller passes.
 */
package com.garsavan.app.data.model.viewmodel.message;

import com.garsavan.app.data.model.SXMessageType;

/**
 * 提示消息（同意好友、创建群、撤回），居中显示
 */
public class TipsMessageViewModel extends MessageViewModel {

    private String content;     //提示内容

    public TipsMessageViewModel(SXMessageType type, String content) {
        super(type);
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
