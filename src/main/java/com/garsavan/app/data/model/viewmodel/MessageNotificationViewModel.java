/*
 * Plain holder for what one message notification shows and which chat a tap on it opens. It only
 * stores the values the caller sets, and chatType is 0 until one is set.
 */
package com.garsavan.app.data.model.viewmodel;

import com.garsavan.app.data.model.BaseModel;

/**
 * 消息通知栏显示的数据
 */
public class MessageNotificationViewModel extends BaseModel {

    private String chatId;      //点击通知打开的聊天
    private int chatType;       //ChatType.type
    private String title;
    private String content;
    /**
     * Text for the notification's ticker, kept separate from title and content.
     */
    private String ticker;

    public String getChatId() {
        return chatId;
    }

    public int getChatType() {
        return chatType;
    }

    public String getContent() {
        return content;
    }

    public String getTicker() {
        return ticker;
    }

    public String getTitle() {
        return title;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
