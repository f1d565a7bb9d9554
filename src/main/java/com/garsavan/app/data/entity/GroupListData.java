/*
 * Pairs a list of Group objects with a total count set independently of the list size; toString
 * prints both.
 */
package com.garsavan.app.data.entity;

import com.garsavan.app.base.BaseEntity;

import java.util.List;

/**
 * 描述：群组列表
 */
public class GroupListData extends BaseEntity {

    /**
     * 总群组数量
     */
    public int total;

    /**
     * 群组列表
     */
    public List<Group> groups;

    @Override
    public String toString() {
        return "GroupListData{" +
                "total=" + total +
                ", groups=" + groups +
                '}';
    }
}
