/*
 * Message states with fixed integer codes 0 to 4. parse maps a code back to its state and returns
 * None for any unknown code: 3 gives Failed, 7 gives None.
 */
package cube.service.message;

public enum MessageStatus {

    // 状态未知
    None(0),

    // 正在发送
    Sending(1),

    // 正在等待接收
    Receiving(2),

    // 失败
    Failed(3),

    // 成功
    Succeed(4);

    private int code;

    private MessageStatus(int code) {
        this.code = code;
    }

    public static MessageStatus parse(int code) {
        for (MessageStatus state : MessageStatus.values()) {
            if (state.code == code) {
                return state;
            }
        }

        return MessageStatus.None;
    }

    public int getStatusCode() {
        return this.code;
    }
}
