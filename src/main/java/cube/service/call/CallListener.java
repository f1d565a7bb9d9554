package cube.service.call;

import cube.service.CubeError;
import cube.service.Session;

/**
 * 通话侦听器。
 */
public interface CallListener {

    /**
     * 来电。
     *
     * @param direction 方向
     * @param session 会话实例
     */
    public void onNewCall(CallDirection direction, Session session);

    /**
     * 呼叫已接通。
     *
     * @param session 会话实例
     */
    public void onCallConnected(Session session);

    /**
     * 结束通话。
     *
     * @param session 会话实例
     */
    public void onCallEnded(Session session, CallAction action);

    /**
     * 呼叫失败。
     *
     * @param session 会话实例
     * @param error 错误码
     */
    public void onCallFailed(Session session, CubeError error);

    /**
     * 等待接入。
     *
     * @param session 会话实例
     */
    public void onCallRinging(Session session);

    /**
     * 呼叫中。
     *
     * @param session 会话实例
     */
    public void onInProgress(Session session);
}
