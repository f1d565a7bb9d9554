/*
 * Pairs a group count with a list of GroupEntity objects; toString prints both, including each
 * group's own toString.
 */
package com.garsavan.app.data.model.remotemodel;

import com.garsavan.app.data.model.BaseModel;

import java.util.List;

/**
 * 远程数据 群组列表
 */

public class GroupListData extends BaseModel {
    public int total;      //群组数量
    public List<GroupEntity> groups;

    @Override
    public String toString() {
        return "GroupListData{" +
                "total=" + total +
                ", groups=" + groups +
                '}';
    }
}
