/*
 * Describes one chat group: its identity and founder, members and managers, notices, the user's
 * alias, face and QR code, and flags for muting and pinning. Only timestamp drives ordering;
 * compareTo sorts groups newest first, and stickyOnTop and updateTimestamp play no part in it.
 */
package com.garsavan.app.data.entity;

import android.support.annotation.NonNull;

import com.garsavan.app.base.BaseEntity;

import java.util.List;

/**
 * 群组实体
 */
public class Group extends BaseEntity implements Comparable<Group> {
    /**
     * 群组ID
     */
    public long id;

    /**
     * 群组创建者ID，群主
     */
    public long founderId;

    /**
     * 群组名称
     */
    public String name;

    /**
     * 群成员
     */
    public List<GroupMember> members;

    /**
     * 群头像
     */
    public String face;

    /**
     * 群二维码
     */
    public String qrCode;

    /**
     * 群组Cube标识
     */
    public String cube;

    /**
     * 我的群昵称
     */
    public String myAlias;

    /**
     * 群管理员列表
     */
    public List<Long> managers;

    /**
     * 群公告列表
     */
    public List<GroupNotice> notices;

    /**
     * 最后聊天时间
     */
    public long timestamp;

    /**
     * 消息更新时间戳
     */
    public long updateTimestamp;

    /**
     * 消息提醒 true:不提醒
     */
    public boolean muteNotifications;

    /**
     * 置顶：true 置顶
     */
    public boolean stickyOnTop;

    /**
     * 缓存会话标识
     */
    public String cacheGroup;

    // 按时间戳降序排列
    @Override
    public int compareTo(@NonNull Group group) {
        // Negating the ascending comparison reverses it: with timestamps 200 and 100, Long 200
        // compared to 100 gives 1, negated to -1, so the 200 group sorts first; Long.compareTo
        // returns only -1, 0 or 1, so negation cannot overflow.
        return -Long.valueOf(timestamp).compareTo(group.timestamp);
    }

    @Override
    public String toString() {
        return "Group{" +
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
