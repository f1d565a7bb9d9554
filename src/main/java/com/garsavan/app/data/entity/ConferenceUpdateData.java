/*
 * Carries only a conference ID, as an int, read and written through its getter and setter.
 */
package com.garsavan.app.data.entity;

public class ConferenceUpdateData {

    private int conferenceId;

    public int getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(int conferenceId) {
        this.conferenceId = conferenceId;
    }
}
