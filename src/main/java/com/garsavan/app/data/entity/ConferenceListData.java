/*
 * Holds one page of conferences with an item count, a list type and nextId; all are public fields
 * set from outside, and toString prints all four.
 */
package com.garsavan.app.data.entity;

import com.garsavan.app.base.BaseEntity;

import java.util.List;

public class ConferenceListData extends BaseEntity {

    /**
     * 会议条目数量
     */
    public int count;

    /**
     * 下一条ID
     */
    public int nextId;

    /**
     * 会议列表类型
     */
    public int type;

    public List<Conference> conferences;

    @Override
    public String toString() {
        return "ConferenceListData{" +
                "count=" + count +
                ", nextId=" + nextId +
                ", type=" + type +
                ", conferences=" + conferences +
                '}';
    }
}
