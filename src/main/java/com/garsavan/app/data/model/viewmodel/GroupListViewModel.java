/*
 * Wraps one GroupEntity for the group list and adds no other field of its own; toString delegates
 * to the entity's own toString.
 */
package com.garsavan.app.data.model.viewmodel;

import com.garsavan.app.data.model.BaseModel;
import com.garsavan.app.data.model.remotemodel.GroupEntity;

/**
 * describe:群列表中的群实体类
 */
public class GroupListViewModel extends BaseModel {
    public GroupEntity groupEntity;

    @Override
    public String toString() {
        return "GroupListViewModel{" +
                "groupEntity=" + groupEntity +
                '}';
    }
}
