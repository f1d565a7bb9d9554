/*
 * Callbacks for the stages of a call on a Session: ringing, connected and in progress, then either
 * ended with a CallAction or failed with a CubeErrorCode.
 */
package com.garsavan.app.service.listener;

import cube.service.CubeErrorCode;
import cube.service.Session;
import cube.service.call.CallAction;

public interface ServiceCallListener {

    /**
     * 通话连接成功
     */
    void onCallConnected(final Session session);

    /**
     * 对方振铃中
     */
    void onCallRinging( final Session session);

    /**
     * 通话进行中
     */
    void onInProgress(final Session session);

    /**
     * 通话结束
     */
    void onCallEnded(final Session session, final CallAction action);

    /**
     * 通话连接失败
     */
    void onCallFailed(final Session sessionId, final CubeErrorCode errorCode);

}
