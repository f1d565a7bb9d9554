/*
 * Enumerates conference control actions with their wire strings; parse maps a string back to a
 * constant by exact match, falling back to UNKNOWN.
 */
package cube.service.conference;

/**
 * 会议动作。
 */
public enum ControlAction {

    /**
     * 耳聋。
     */
    HEAR("deaf"),

    /**
     * 视频静音。
     */
    VMUTE("vmute"),

    /**
     * 静音。
     */
    MUTE("mute"),

    /**
     * 加入。
     */
    JOIN("join"),

    /**
     * 离开。
     */
    QUIT("quit"),

    /**
     * 踢出。
     */
    KICK("kick"),

    /**
     * 发言人。
     */
    SPEAKER("floor"),

    /**
     * 演讲人。
     */
    PRESENTER("presenter"),

    /**
     * 未知。
     */
    UNKNOWN("unknown");

    private String action;

    private ControlAction(String action) {
        this.action = action;
    }

    /**
     * The argument must not be null. Two names differ from their strings: "deaf" gives HEAR and
     * "floor" gives SPEAKER. Unmatched text, such as "unknown" or an upper-case "JOIN", returns
     * UNKNOWN.
     */
    public static ControlAction parse(String action) {
        return (action.equals("join")) ? ControlAction.JOIN :
               (action.equals("quit")) ? ControlAction.QUIT :
               (action.equals("kick")) ? ControlAction.KICK :
               (action.equals("deaf")) ? ControlAction.HEAR :
               (action.equals("vmute")) ? ControlAction. VMUTE :
               (action.equals("mute")) ? ControlAction.MUTE :
               (action.equals("floor")) ? ControlAction.SPEAKER :
               (action.equals("presenter")) ? ControlAction.PRESENTER :
                       ControlAction.UNKNOWN;
    }

    public String getAction() {
        return this.action;
    }
}
