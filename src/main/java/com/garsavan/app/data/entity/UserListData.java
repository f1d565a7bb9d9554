/*
 * Wraps a list of User objects under tenants; toString prints the list, or null when unset.
 */
package com.garsavan.app.data.entity;

import com.garsavan.app.base.BaseEntity;

import java.util.List;

/**
 * Describe: 用户列表
 */
public class UserListData extends BaseEntity {

    public List<User> tenants;

    @Override
    public String toString() {
        return "UserListData{" +
                "tenants=" + tenants +
                '}';
    }
}
