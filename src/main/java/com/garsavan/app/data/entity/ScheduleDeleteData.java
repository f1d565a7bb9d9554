/*
 * Carries a list of schedule ids as boxed Long values; toString prints the list between single
 * quotes.
 */
package com.garsavan.app.data.entity;

import com.garsavan.app.base.BaseEntity;

import java.util.List;

public class ScheduleDeleteData extends BaseEntity{

    public List<Long> scheduleIds;

    @Override
    public String toString() {
        return "ScheduleDeleteData{" +
                "scheduleIds='" + scheduleIds + '\'' +
                '}';
    }
}
