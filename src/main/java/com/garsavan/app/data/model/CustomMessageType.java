/*
 * Pairs each custom message kind with the string tag it carries, covering greetings, login, friend
 * requests, group and member changes, and conference events; getType exposes the tag.
 */
package com.garsavan.app.data.model;

/**
 * Description:自定义消息类型
 */

public enum CustomMessageType {
    Greetings("greetings"),
    Login("login"),

    AddFriend("add_friend"),//添加好友
    RemoveFriend("rem_friend"),//移除好友
    AgreeFriend("agree_friend"),//同意添加
    RefuseFriend("refuse_friend"),//拒绝添加

    CreateGroup("create_group"),
    DeleteGroup("delete_group"),

    AddGroupMember("add_member"),
    DeleteGroupMember("remove_member"),

    UpdateManagers("update_managers"),
    UpdateGroupName("update_group_name"),
    UpdateGroupAlias("update_group_alias"),

    UpdateGroupNotices("update_notices"),

    RaiseHand("raise_hands"),//举手
    ConferenceUrge("urge_join"),//催办
    ResponseUrge("urge_join_ack"),//进入会议

    NewConference("new_conference"),//创建了会议
    ConferenceFeedBack("conference_feedback"),//与会者同意
    ConferenceCancel("conference_cancel"),//取消会议
    ConferenceClose("conference_closure"),//关闭会议
    ConferenceInfoChanged("conference_change"),//会议信息被修改

    /**
     * The lone semicolon ends the constant list that the trailing comma leaves open, so the field
     * and constructor can follow.
     */
    ;

    /**
     * Every tag here is distinct, so a tag identifies exactly one constant; none is shared with
     * the constant names themselves, e.g. RemoveFriend carries "rem_friend".
     */
    private String type;

    CustomMessageType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
