/*
 * Pairs a user with a conference id and a License; userEntity and conferenceId have getters and
 * setters, while license is reached only through its public field.
 */
package com.garsavan.app.data.model.viewmodel;

import com.garsavan.app.data.model.License;
import com.garsavan.app.data.model.remotemodel.UserEntity;

public class QuickConferenceViewModel {

    public UserEntity userEntity;
    public long conferenceId;
    public License license;

    public long getConferenceId() {
        return conferenceId;
    }

    public UserEntity getUserEntity() {
        return userEntity;
    }

    public void setConferenceId(long conferenceId) {
        this.conferenceId = conferenceId;
    }

    public void setUserEntity(UserEntity userEntity) {
        this.userEntity = userEntity;
    }

    /**
     * license is left out, so the text shows only the user and the id.
     */
    @Override
    public String toString() {
        return "QuickConferenceViewModel{" +
                "userEntity=" + userEntity +
                ", conferenceId=" + conferenceId +
                '}';
    }
}
