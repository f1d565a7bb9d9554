/*
 * Wraps the public list of contact ids to delete. The list may be null, and toString then prints
 * null.
 */
package com.garsavan.app.data.model.remotemodel;

import com.garsavan.app.data.model.BaseModel;

import java.util.List;

/**
 * 删除联系人
 */

public class DeleteContactsData extends BaseModel {

    public List<Long> ids;

    @Override
    public String toString() {
        return "DeleteContactsData{" +
                "ids=" + ids +
                '}';
    }
}
