/*
 * Bundles the data returned for a quick conference: token, last client id, the user, the
 * conference and a license. toString prints *** in place of a non-null token and leaves the
 * license out.
 */
package com.garsavan.app.data.model.remotemodel;

import com.garsavan.app.data.model.BaseModel;
import com.garsavan.app.data.model.License;

/**
 * 远程数据 快速会议返回数据
 */

public class QuickConferenceData extends BaseModel{
    public String token;
    public String lastClientId;
    public UserEntity tenant;
    public ConferenceEntity conference;
    public License license;

    @Override
    public String toString() {
        return "QuickConferenceData{" +
                "token='" + (token == null ? "null" : "***") + '\'' +
                ", lastClientId='" + lastClientId + '\'' +
                ", tenant=" + tenant +
                ", conference=" + conference +
                '}';
    }
}
