/*
 * Groups a list of GroupNoticeEntity records under a single id; toString expands each notice
 * through its own toString.
 */
package com.garsavan.app.data.model.remotemodel;

import com.garsavan.app.data.model.BaseModel;

import java.util.List;

/**
 * 远程数据 群组信息
 */
public class GroupNoticeData extends BaseModel {
    public long id;
    public List<GroupNoticeEntity> notices;

    @Override
    public String toString() {
        return "GroupNoticeData{" +
                "id=" + id +
                ", notices=" + notices +
                '}';
    }
}
