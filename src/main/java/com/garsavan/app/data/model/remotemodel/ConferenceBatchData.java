/*
 * Holds the result of a batch conference query: a total and the list of conference entities, as
 * public fields and through getters and setters. The total is stored on its own, so nothing keeps
 * it equal to conferences.size().
 */
package com.garsavan.app.data.model.remotemodel;

import com.garsavan.app.data.model.BaseModel;

import java.util.List;

/**
 * 批量查询会议
 */

public class ConferenceBatchData extends BaseModel {

    public int total;
    public List<ConferenceEntity> conferences;

    public int getTotal() {
        return total;
    }

    public List<ConferenceEntity> getConferences() {
        return conferences;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setConferences(List<ConferenceEntity> conferences) {
        this.conferences = conferences;
    }

    @Override
    public String toString() {
        return "ConferenceBatchData{" +
                "total=" + total +
                ", conferences=" + conferences +
                '}';
    }
}
