/*
 * Models one user as received remotely by extending SortModel with ids, names, contact details,
 * face images, status codes, a friend flag and two nested records, Auth and Profile. Identity is
 * the numeric id alone, as in GroupEntity. toString prints *** for token, password and mCode when
 * they are set, and null when they are not.
 */
package com.garsavan.app.data.model.remotemodel;

import com.ralverel.tools.quickIndex.model.SortModel;
import com.garsavan.app.data.model.BaseModel;

/**
 * 远程数据 用户信息实体
 */

public class UserEntity extends SortModel {
    public long id;
    public String token;

    public String name;
    public String nickname;
    public String mobile;
    public String email;
    public String password;
    public String face; //头像(基础版面)
    public String smallFace;
    public String largeFace;
    public int sex;
    public int status;
    public int type;
    /**
     * Starts false until a caller or response sets it.
     */
    public boolean isFriend = false;
    public String cube;
    public String mCode;  //密码hash值
    public String qrCode;
    public String lastClientId;
    public long index;
    public int state;
    public long updateTimestamp;

    public Auth auth;
    public Profile profile;
    public String addition;  //邀请新用户所填的附加信息

    @Override
    public boolean equals(Object obj) {
        // Users with matching ids are equal, so copies that differ in name or status collapse into
        // one in sets.
        if (obj == null || !(obj instanceof UserEntity)) {
            return false;
        }

        return id == ((UserEntity) obj).id;
    }

    @Override
    public int hashCode() {
        // Folds the id the same way a Long hash does: id 0x100000005 XOR 0x1 gives 0x100000004,
        // which casts to 4.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return "UserEntity{" +
                "id=" + id +
                ", token='" + (token == null ? "null" : "***") + '\'' +
                ", name='" + name + '\'' +
                ", nickname='" + nickname + '\'' +
                ", password='" + (password == null ? "null" : "***") + '\'' +
                ", email='" + email + '\'' +
                ", mobile='" + mobile + '\'' +
                " face='" + face + '\'' +
                ", smallFace='" + smallFace + '\'' +
                ", largeFace='" + largeFace + '\'' +
                ", userCube='" + cube + '\'' +
                ", mCode='" + (mCode == null ? "null" : "***") + '\'' +
                ", sex=" + sex +
                ", qrCode='" + qrCode + '\'' +
                ", status=" + status +
                ", type=" + type +
                ", isFriend=" + isFriend +
                ", status=" + state +
                ", lastClientId='" + lastClientId + '\'' +
                ", auth=" + auth +
                ", profile=" + profile +
                ", addition='" + addition + '\'' +
                ", index=" + index +
                '}';
    }

    /**
     * Auth and Profile are non-static inner classes, so code that creates one needs an enclosing
     * instance, as in user.new Auth(). Auth keeps email and mobile as boxed Longs that may be
     * null.
     */
    public class Auth extends BaseModel {
        public Long email;
        public Long mobile;

        @Override
        public String toString() {
            return "Auth{" +
                    "email='" + email + '\'' +
                    ", mobile='" + mobile + '\'' +
                    '}';
        }
    }

    /**
     * Profile repeats mobile and email as strings beside the top-level fields; nothing here keeps
     * the two copies in step.
     */
    public class Profile extends BaseModel {
        public String mobile;
        public String email;
        public String business;
        public String industry;
        public String birthday;

        @Override
        public String toString() {
            return "Profile{" +
                    "mobile='" + mobile + '\'' +
                    ", email='" + email + '\'' +
                    ", business='" + business + '\'' +
                    ", industry='" + industry + '\'' +
                    ", birthday='" + birthday + '\'' +
                    '}';
        }
    }
}
