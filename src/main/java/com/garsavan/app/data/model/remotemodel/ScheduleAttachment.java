/*
 * Wraps a single ConferenceEntity as an attachment of a schedule; toString delegates to the
 * conference's toString.
 */
package com.garsavan.app.data.model.remotemodel;

import com.garsavan.app.data.model.BaseModel;

/**
 * 远程数据 会议日程附件
 */

public class ScheduleAttachment extends BaseModel {

    public ConferenceEntity conference;

    @Override
    public String toString() {
        return "ScheduleAttachment{" +
                "conference=" + conference +
                '}';
    }
}
