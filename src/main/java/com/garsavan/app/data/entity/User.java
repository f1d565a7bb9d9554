/*
 * Represents a user with identity, contact, avatar, status and session fields, plus nested Auth
 * and Profile objects. Equality and hashing look only at the numeric id, so two User objects with
 * the same id match in collections even when every other field differs. Auth and Profile are
 * inner, non-static classes, so each instance needs an enclosing User to be created.
 */
package com.garsavan.app.data.entity;

import com.ralverel.tools.quickIndex.b.a_2;
import com.garsavan.app.base.BaseEntity;

public class User extends a_2 {

    public long id;
    public String token;
    public String name;
    public String nickname;
    public String password;
    public String email;//邮箱
    public String mobile;//手机号
    public String face;//头像
    public String smallFace;//小头像
    public String largeFace;//大头像
    public String cube;//立方头像
    public String mCode;
    public int sex;
    public String qrCode;
    public int status;
    public int type;
    public long updateTimestamp;
    public boolean isFriend = false;//默认否

    public int state;
    public String lastClientId;
    public Auth auth;
    public Profile profile;

    public String addition;
    public long index;


    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof User))
            return false;
        User user = (User) obj;
        // Two users are equal exactly when their ids match, so all users whose id was never set
        // share the default 0 and equal one another.
        if (id != user.id)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does: for id 5 the high half
        // is 0, so the hash is 5.
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Prints every field in order, nesting auth and profile through their own toString methods; a
     * null auth or profile prints as null.
     */
    @Override
    public String toString() {
        return "User{" +
                "id=" + id +
                ", token='" + token + '\'' +
                ", name='" + name + '\'' +
                ", nickname='" + nickname + '\'' +
                ", password='" + password + '\'' +
                ", email='" + email + '\'' +
                ", mobile='" + mobile + '\'' +
                " face='" + face + '\'' +
                ", smallFace='" + smallFace + '\'' +
                ", largeFace='" + largeFace + '\'' +
                ", cube='" + cube + '\'' +
                ", mCode='" + mCode + '\'' +
                ", sex=" + sex +
                ", qrCode='" + qrCode + '\'' +
                ", status=" + status +
                ", type=" + type +
                ", updateTimestamp=" + updateTimestamp +
                ", isFriend=" + isFriend +
                ", state=" + state +
                ", lastClientId='" + lastClientId + '\'' +
                ", auth=" + auth +
                ", profile=" + profile +
                ", addition='" + addition + '\'' +
                ", index=" + index +
                '}';
    }

    public class Auth extends BaseEntity{
        /**
         * Boxed Longs, so either may be null; toString still wraps each in single quotes, printing
         * 'null' when unset.
         */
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

    public class Profile extends BaseEntity{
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
