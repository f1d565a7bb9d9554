/*
 * Bundles a token, last client id, tenant User and Conference returned for a quick conference;
 * toString quotes the two strings and nests the others' own output.
 */
package com.garsavan.app.data.entity;

import com.garsavan.app.base.BaseEntity;

/**
 * Describe: 快速会议返回的实体
 */
public class QuickConferenceData extends BaseEntity {

    public String token;
    public String lastClientId;
    public User tenant;
    public Conference conference;

    @Override
    public String toString() {
        return "QuickConferenceData{" +
                "token='" + token + '\'' +
                ", lastClientId='" + lastClientId + '\'' +
                ", tenant=" + tenant +
                ", conference=" + conference +
                '}';
    }
}
