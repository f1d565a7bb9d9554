/*
 * Response holding a token, a UserEntity, the last client id and a license; toString prints every
 * field except the license.
 */
package com.garsavan.app.data.model.remotemodel;

import com.garsavan.app.data.model.BaseModel;
import com.garsavan.app.data.model.License;

/**
 * 远程数据 用户信息
 */
public class UserData extends BaseModel {
    public String token;
    public UserEntity tenant;
    public String lastClientId;
    public License license;

    @Override
    public String toString() {
        return "UserData{" +
                "token='" + token + '\'' +
                ", tenant=" + tenant +
                ", lastClientId='" + lastClientId + '\'' +
                '}';
    }
}
