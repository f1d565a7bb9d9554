/*
 * Maps chat kinds to fixed integer codes and back, with any unrecognized code falling back to
 * single chat.
 */
package com.garsavan.app.data.model;

public enum ChatType {
    SINGLE_CHAT(0), GROUP_CHAT(1), CONFERENCE(2);

    public int type;

    ChatType(int type){
        this.type = type;
    }

    public int type(){
        return type;
    }

    /**
     * Linear scan over values(); for example parse(1) gives GROUP_CHAT, while parse(5) matches
     * nothing and returns SINGLE_CHAT rather than null.
     */
    public static ChatType parse(int chatType) {
        for (ChatType type : ChatType.values()) {
            if (type.type == chatType) {
                return type;
            }
        }
        return SINGLE_CHAT;
    }
}
