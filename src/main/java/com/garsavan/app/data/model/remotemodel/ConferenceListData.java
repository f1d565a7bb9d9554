/*
 * Holds a conference list reply as public fields with no accessors: count, nextId, a type code and
 * the conference entities. toString prints all four.
 */
package com.garsavan.app.data.model.remotemodel;

import com.garsavan.app.data.model.BaseModel;

import java.util.List;

/**
 * 获取会议列表
 */

public class ConferenceListData extends BaseModel {

    public int count;
    public int nextId;
    public int type;
    public List<ConferenceEntity> conferences;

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
