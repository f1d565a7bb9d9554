/*
 * Names the three conversation kinds of recent-message entries, each with the string tag getType
 * returns.
 */
package com.garsavan.app.data.model;

public enum MessageRecentType {
    SingleMessage("single_message"),
    GroupMessage("group_message"),
    ConferenceMessage("conference_message");

    private String type;

    MessageRecentType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
