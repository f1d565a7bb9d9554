/*
 * Holds one selectable meeting length for a picker widget. The picker shows name, while duration
 * carries the value, and this class fixes no unit for it.
 */
package com.garsavan.app.data.model.remotemodel;

import com.bigkoo.pickerview.model.IPickerViewData;
import com.garsavan.app.data.model.BaseModel;

/**
 * 会议时长
 */
public class ConferenceDuration extends BaseModel implements IPickerViewData {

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
