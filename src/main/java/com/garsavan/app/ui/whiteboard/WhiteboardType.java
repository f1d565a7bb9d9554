/*
 * Maps whiteboard type strings to constants; parse() matches the exact lower-case strings and
 * returns Whiteboard for any other value, while a null string throws NullPointerException.
 */
package com.garsavan.app.ui.whiteboard;

public enum WhiteboardType {
    Message("message"),
    ClipMessage("clipmessage"),
    Whiteboard("whiteboard");

    String type;

    WhiteboardType(String type) {
        this.type = type;
    }

    public static WhiteboardType parse(String type) {
        if (type.equals("message")) {
            return WhiteboardType.Message;
        } else if (type.equals("clipmessage")) {
            return WhiteboardType.ClipMessage;
        } else if (type.equals("whiteboard")) {
            return WhiteboardType.Whiteboard;
        } else {
            return WhiteboardType.Whiteboard;
        }
    }
}
