/*
 * Wraps a single Conference as a schedule attachment; toString prints the conference through its
 * own toString, or null.
 */
package com.garsavan.app.data.entity;

import com.garsavan.app.base.BaseEntity;

public class ScheduleAttachment extends BaseEntity{

    public Conference conference;

    @Override
    public String toString() {
        return "ScheduleAttachment{" +
                "conference=" + conference +
                '}';
    }
}
