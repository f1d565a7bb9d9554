/*
 * Lists message content kinds with their string tags, from plain media kinds to client-defined
 * custom kinds such as friend replies, conference events, group creation and recalls.
 */
package com.garsavan.app.data.model;

/**
 * 消息类型
 */
public enum SXMessageType {
    Text("text"),
    File("file"),
    Image("image"),
    Voice("voice"),
    Video("video"),

    Whiteboard("whiteboard"),

    CustomGreetings("custom_greetings"),
    CustomAgreeFriend("custom_agree_friend"),// 客户端自定义消息类型
    CustomRefuseFriend("custom_refuse_friend"),
    CustomCreateConference("custom_create_conference"),
    CustomConferenceFeedBack("custom_conference_feedback"),
    CustomConferenceCancel("custom_conference_cancel"),
    CustomConferenceClose("custom_conference_close"),
    CustomCreateGroup("custom_create_group"),
    /**
     * Tags of the client-defined kinds all begin with "custom_", which sets them apart from the
     * plain media and whiteboard tags.
     */
    CustomRecalled("custom_recalled"),
    ;

    private String type;

    SXMessageType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
