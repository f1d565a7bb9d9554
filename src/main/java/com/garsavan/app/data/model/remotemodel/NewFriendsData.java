/*
 * Carries a total and a history list of UserEntity; unlike its neighbours it extends only Object,
 * not BaseModel.
 */
package com.garsavan.app.data.model.remotemodel;

import java.util.List;

/**
 * 远程数据 新的朋友
 */

public class NewFriendsData {
    public int total;
    public List<UserEntity> history;

    @Override
    public String toString() {
        return "NewFriendsData{" +
                "total=" + total +
                ", history=" + history +
                '}';
    }
}
