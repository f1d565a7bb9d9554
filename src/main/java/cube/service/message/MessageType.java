/*
 * Message kinds, each paired with the string code toJSON writes. parse matches codes
 * case-sensitively and returns null for an unknown code, so callers must check the result. A null
 * code argument throws, because equals is called on it.
 */
package cube.service.message;

public enum MessageType {
    /** 文本消息。*/
    Text("text"),
    /** 文件消息。*/
    File("file"),
    /** 图片消息。*/
    Image("image"),
    /** 自定义消息类型。 */
    Custom("custom"),
    VoiceClip("voice"),
    VideoClip("video"),
    Whiteboard("whiteboard"),
    /**
     * parse compares against this same literal, so the two strings must change together.
     */
    WhiteboardClip("whiteboardclipe");

    private String code;

    private MessageType(String code) {
        this.code = code;
    }

    public static MessageType parse(String code) {

        if (code.equals("text")) {
            return Text;
        } else if (code.equals("file")) {
            return File;
        } else if (code.equals("image")) {
            return Image;
        } else if (code.equals("voice")) {
            return VoiceClip;
        } else if (code.equals("video")) {
            return VideoClip;
        } else if (code.equals("custom")) {
            return Custom;
        } else if (code.equals("whiteboard")) {
            return Whiteboard;
        } else if (code.equals("whiteboardclipe")) {
            return WhiteboardClip;
        } else {
            return null;
        }
    }

    public String getCode() {
        return this.code;
    }
}
