/*
 * Holds the details of one group. Equality and hashing use groupId alone, so two instances with
 * the same groupId match in sets and maps even if their name, members or flags differ.
 */
package com.garsavan.app.data.model.viewmodel;

import com.garsavan.app.data.model.BaseModel;
import com.garsavan.app.data.model.remotemodel.GroupNoticeEntity;
import com.garsavan.app.data.model.remotemodel.UserEntity;

import java.util.List;

/**
 * describe:群信息实体类
 */
public class GroupDetailViewModel extends BaseModel {
    public long groupId;
    public String groupCube;
    public long founderId;
    public String groupName;
    public List<UserEntity> memberList;
    public String face;
    public String qrCode;
    public String myAlias;
    public GroupNoticeEntity notice;
    public long timestamp;
    public long updateTimestamp; //群的更新时间
    public boolean isNoDisturb;
    public boolean isStick;

    @Override
    public boolean equals(Object obj) {
        // instanceof also accepts subclasses with the same groupId; null fails the test and
        // returns false.
        if (obj != null && obj instanceof GroupDetailViewModel) {
            GroupDetailViewModel model = (GroupDetailViewModel) obj;
            if (this.groupId == model.groupId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Same fold as Long.hashCode: groupId 0x200000005 gives 0x200000005 ^ 0x2 = 0x200000007,
        // which truncates to 7.
        return (int) (groupId ^ (groupId >>> 32));
    }

    @Override
    public String toString() {
        // notice is printed inside quotes through its own toString, so a null notice prints as
        // 'null'.
        return "GroupDetailViewModel{" +
                "groupId=" + groupId +
                ", groupCube='" + groupCube + '\'' +
                ", founderId=" + founderId +
                ", groupName='" + groupName + '\'' +
                ", memberList=" + memberList +
                ", face='" + face + '\'' +
                ", qrCode='" + qrCode + '\'' +
                ", myAlias='" + myAlias + '\'' +
                ", notice='" + notice + '\'' +
                ", timestamp=" + timestamp +
                ", updateTimestamp=" + updateTimestamp +
                ", isNoDisturb=" + isNoDisturb +
                ", isStick=" + isStick +
                '}';
    }
}
