/*
 * Holds the status code that responder replies must carry for success.
 */
package cube.core;

public class StatusCodes {
    /**
     * 远端目标成功响应。
     */
    public static final int CODE_OK = 200;
}
