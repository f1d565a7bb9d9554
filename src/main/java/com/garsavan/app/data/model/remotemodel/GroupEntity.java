/*
 * Holds one group as received remotely, all as public fields: its owner, member and manager lists,
 * notices, per-user settings and timestamps. Identity rests on the numeric id alone. Because
 * equals and hashCode both use only the id, collections treat two copies of the same group as one,
 * whatever else differs.
 */
package com.garsavan.app.data.model.remotemodel;

import com.garsavan.app.data.model.BaseModel;

import java.util.List;

/**
 * 远程数据 群组实体
 */

public class GroupEntity extends BaseModel {
    public long id; //群组Id
    public long founderId;   //创建者ID
    public String name;     //群名称
    public List<GroupMemberEntity> members;  //成员

    public String face;    //头像
    public String qrCode;   //二维码
    public String cube;    //哈希值
    public String myAlias; //本人群内昵称

    public List<Long> managers;//群管理员
    public List<GroupNoticeEntity> notices;//群公告

    public long timestamp;   //创建时间
    public long updateTimestamp;   //群信息最新时间(如果群信息有变化 这个就会变)

    public boolean muteNotifications; //群免打扰
    public boolean stickyOnTop;       //消息置顶
    public String cacheGroup;        //退群发消息拼缓存信息

    @Override
    public boolean equals(Object obj) {
        // Any instance of this class or a subclass with the same id is equal; name, members and
        // timestamps are ignored.
        if (obj == null || !(obj instanceof GroupEntity)) {
            return false;
        }

        return id == ((GroupEntity) obj).id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high and low halves, in step with equals:
        // id 0x100000002 becomes 0x100000003, which casts to 3.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return "GroupEntity{" +
                "id=" + id +
                ", founderId=" + founderId +
                ", name='" + name + '\'' +
                ", members=" + members +
                ", face='" + face + '\'' +
                ", qrCode='" + qrCode + '\'' +
                ", cube='" + cube + '\'' +
                ", myAlias='" + myAlias + '\'' +
                ", managers=" + managers +
                ", notices=" + notices +
                ", timestamp=" + timestamp +
                ", updateTimestamp=" + updateTimestamp +
                ", muteNotifications=" + muteNotifications +
                ", stickyOnTop=" + stickyOnTop +
                ", cacheGroup='" + cacheGroup + '\'' +
                '}';
    }
}
