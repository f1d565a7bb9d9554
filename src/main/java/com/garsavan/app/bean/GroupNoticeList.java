/*
 * Pairs an id with a list of GroupNotice items; unlike GroupNotice, this class is not
 * Serializable.
 */
package com.garsavan.app.bean;

import java.util.List;

public class GroupNoticeList {
    private long id;
    /**
     * Null until set; setNotices stores the given list itself rather than a copy.
     */
    private List<GroupNotice> notices;


    public long getId() {
        return id;
    }

    public List<GroupNotice> getNotices() {
        return notices;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNotices(List<GroupNotice> notices) {
        this.notices = notices;
    }
}
