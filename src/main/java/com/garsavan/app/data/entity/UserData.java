/*
 * Holds a token, tenant User and last client id; toString quotes the two strings and nests the
 * User's own output in between.
 */
package com.garsavan.app.data.entity;

import com.garsavan.app.base.BaseEntity;

public class UserData extends BaseEntity {

    public String token;
    public User tenant;
    public String lastClientId;

    @Override
    public String toString() {
        return "UserData{" +
                "token='" + token + '\'' +
                ", tenant=" + tenant +
                ", lastClientId='" + lastClientId + '\'' +
                '}';
    }
}
