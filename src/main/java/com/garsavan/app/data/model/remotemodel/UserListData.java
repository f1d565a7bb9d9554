/*
 * Wraps a list of UserEntity records named tenants; toString prints each one through UserEntity's
 * own toString.
 */
package com.garsavan.app.data.model.remotemodel;

import com.garsavan.app.data.model.BaseModel;

import java.util.List;

/**
 * 远程数据 用户信息数据
 */

public class UserListData extends BaseModel {
    public List<UserEntity> tenants;

    @Override
    public String toString() {
        return "UserListData{" +
                "tenants=" + tenants +
                '}';
    }
}
