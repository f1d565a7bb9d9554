/*
 * Holds a token, last client id and tenant User; toString quotes the two strings and nests the
 * User's own toString output.
 */
package com.garsavan.app.data.entity;

import com.garsavan.app.base.BaseEntity;

public class ThirdLoginResultData extends BaseEntity {
    public String token;
    public String lastClientId;
    public User tenant;

    @Override
    public String toString() {
        return "ThirdLoginResultData{" +
                "token='" + token + '\'' +
                ", lastClientId='" + lastClientId + '\'' +
                ", tenant=" + tenant +
                '}';
    }
}
