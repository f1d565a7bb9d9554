/*
 * Identifies a group to delete by id, tenant id and cube in public fields. toString prints all
 * three and labels cube as userCube.
 */
package com.garsavan.app.data.model.remotemodel;

import com.garsavan.app.data.model.BaseModel;

/**
 * 删除群实体对象
 */

public class GroupDeleteData extends BaseModel {

    public long id;
    public long tenantId;
    public String cube;

    @Override
    public String toString() {
        return "GroupDeleteData{" +
                "id=" + id +
                ", tenantId=" + tenantId +
                ", userCube='" + cube + '\'' +
                '}';
    }
}
