/*
 * Call states, each with an int code equal to its declaration index, from NO_CALL 0 to VIDEO_CALL
 * 6.
 */
package com.garsavan.app.data.model;

/**
 * 通话状态
 */
public enum CallStatus {
    NO_CALL(0), AUDIO_OUTGOING(1), AUDIO_INCOMING(2), AUDIO_CALL(3), VIDEO_OUTGOING(4), VIDEO_INCOMING(5), VIDEO_CALL(6);

    public int status;

    CallStatus(int status) {
        this.status = status;
    }
}
