/*
 * Carries only a conference id, as a private int with a getter and setter, and does not extend
 * BaseModel.
 */
package com.garsavan.app.data.model.remotemodel;

/**
 * 更新会议实体
 */

public class ConferenceUpdateData {

    /**
     * 对应会议Id（int型）
     */
    private int conferenceId;

    public int getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(int conferenceId) {
        this.conferenceId = conferenceId;
    }
}
