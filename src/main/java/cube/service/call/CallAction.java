/*
 * Enumerates call actions, each paired with the wire string it is written as; parse turns such a
 * string back into a constant by exact comparison, and getAction gives the string back out.
 */
package cube.service.call;

/**
 * 通话动作。
 */
public enum CallAction {

    /**
     * 结束。
     */
    BYE("bye"),

    /**
     * 结束应答。
     */
    BYE_ACK("bye-ack"),

    /**
     * 取消。
     */
    CANCEL("cancel"),

    /**
     * 取消应答。
     */
    CANCEL_ACK("cancel-ack"),

    /**
     * 其他人已应答。
     */
    ANSWER_BY_OTHER("answer－by-other"),

    /**
     * 其他人已取消。
     */
    CANCEL_BY_OTHER("cancel－by-other"),

    /**
     * 未知。
     */
    NUKNOW("unknow");

    private String action;

    private CallAction(String action) {
        this.action = action;
    }

    /**
     * The action must not be null, since equals is called on it. Any text that matches none of the
     * listed strings, including the NUKNOW constant's own "unknow", falls through to NUKNOW.
     */
    public static CallAction parse(String action) {
        return (action.equals("bye")) ? CallAction.BYE :
                (action.equals("bye-ack")) ? CallAction.BYE_ACK :
                        (action.equals("cancel")) ? CallAction.CANCEL :
                                (action.equals("cancel-ack")) ? CallAction.CANCEL_ACK :
                                        (action.equals("answer－by-other")) ? CallAction.ANSWER_BY_OTHER :
                                                (action.equals("cancel－by-other")) ? CallAction.CANCEL_BY_OTHER :
                                                        CallAction.NUKNOW;
    }

    public String getAction() {
        return this.action;
    }
}
