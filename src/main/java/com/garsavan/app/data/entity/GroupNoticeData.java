/*
 * Holds an id together with a list of GroupNotice entries; toString prints both, showing a null
 * list as null.
 */
package com.garsavan.app.data.entity;

import com.garsavan.app.base.BaseEntity;

import java.util.List;

public class GroupNoticeData extends BaseEntity {

    public long id;

    public List<GroupNotice> notices;

    @Override
    public String toString() {
        return "GroupNoticeData{" +
                "id=" + id +
                ", notices=" + notices +
                '}';
    }
}
