/*
 * Holds one page of a contact list reply in public fields. total and count are stored as received,
 * so nothing here checks count against contacts.size() or contactIds.size(). toString prints every
 * field.
 */
package com.garsavan.app.data.model.remotemodel;

import com.garsavan.app.data.model.BaseModel;

import java.util.List;

/**
 * 联系人
 */
public class ContactsListData extends BaseModel {

    public int total;          //总的联系人条目
    public int count;          //本次接口返回的结果集中包含的条目数量
    public List<Long> contactIds;     //以联系人Id为序列的联系人列表
    public long nextContactId;     //下一页开始的联系人ID
    public List<UserEntity> contacts;         //返回的联系人属性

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
