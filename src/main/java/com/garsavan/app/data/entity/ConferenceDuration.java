/*
 * Pairs a display name with an integer duration; getPickerViewText returns the name, so the name
 * is what gets shown while callers read duration.
 */
package com.garsavan.app.data.entity;

import com.bigkoo.pickerview.c.a_2;
import com.garsavan.app.base.BaseEntity;

/**
 * 描述：会议时长实体
 */
public class ConferenceDuration extends BaseEntity implements a_2 {
    public String name;
    public int duration;

    public ConferenceDuration(String name, int duration) {
        this.name = name;
        this.duration = duration;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
