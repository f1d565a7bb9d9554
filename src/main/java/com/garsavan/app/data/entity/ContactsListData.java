/*
 * Holds one page of contacts: totals, the contact IDs, full User records and the ID to continue
 * from. total, count, contactIds and contacts are independent public fields, so nothing ties count
 * to contacts.size().
 */
package com.garsavan.app.data.entity;

import com.garsavan.app.base.BaseEntity;

import java.util.List;

/**
 * 联系人列表数据
 */
public class ContactsListData extends BaseEntity {

    /**
     * 联系人总数
     */
    public int total;

    /**
     * 包含的联系人数量
     */
    public int count;

    /**
     * 联系人id数组
     */
    public List<Long> contactIds;

    /**
     * 下一个联系人id
     */
    public long nextContactId;

    /**
     * 联系人列表
     */
    public List<User> contacts;


    @Override
    public String toString() {
        return "ContactsListData{" +
                "total=" + total +
                ", count=" + count +
                ", contactIds=" + contactIds +
                ", nextContactId=" + nextContactId +
                ", contacts=" + contacts +
                '}';
    }
}
