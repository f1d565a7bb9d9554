/*
 * Receipt for a deleted group, holding its ID, tenant ID and Cube string as public fields, all
 * printed by toString.
 */
package com.garsavan.app.data.entity;

import com.garsavan.app.base.BaseEntity;

/**
 * 删除群请求回执
 */

public class GroupDeleteData extends BaseEntity{
    /**
     * 群ID
     */
    public long id;

    /**
     * 商家ID
     */
    public long tenantId;

    /**
     * 群组Cube标识
     */
    public String cube;


    @Override
    public String toString() {
        return "GroupDeleteData{" +
                "id=" + id +
                ", tenantId=" + tenantId +
                ", cube='" + cube + '\'' +
                '}';
    }
}
