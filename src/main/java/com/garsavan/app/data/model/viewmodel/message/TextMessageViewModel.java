/*
 * Message view model for a plain text message: the type is fixed to SXMessageType.Text and only
 * the text is stored.
 */
package com.garsavan.app.data.model.viewmodel.message;

import com.garsavan.app.data.model.SXMessageType;

public class TextMessageViewModel extends MessageViewModel {

    private String content;     //文本内容

    public TextMessageViewModel(String content) {
        super(SXMessageType.Text);
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
