/*
 * Four message categories, each carrying a lower-case string key returned by getType.
 */
package com.garsavan.app.bean;

public enum MessageRecentType {

    Message("message"),
    Group("group"),
    Conferences("conferences"),
    Custom("custom"),;

    private String type;

    MessageRecentType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
