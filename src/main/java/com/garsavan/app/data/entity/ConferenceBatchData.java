/*
 * Wraps a batch of Conference objects with a total count; total is set separately from the list,
 * so it need not equal conferences.size().
 */
package com.garsavan.app.data.entity;

import com.garsavan.app.base.BaseEntity;

import java.util.List;

public class ConferenceBatchData extends BaseEntity {

    /**
     * 会议总数
     */
    public int total;

    /**
     * 会议列表
     */
    public List<Conference> conferences;

    /**
     * Returns the stored list itself, which stays null until set.
     */
    public List<Conference> getConferences() {
        return conferences;
    }

    public int getTotal() {
        return total;
    }

    public void setConferences(List<Conference> conferences) {
        this.conferences = conferences;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public String toString() {
        return "ConferenceBatchData{" +
                "total=" + total +
                ", conferences=" + conferences +
                '}';
    }
}
