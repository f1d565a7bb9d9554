/*
 * Contact entry that extends SortModel with user fields. Equality and hashing use userId alone, so
 * sets and maps treat two entries with the same userId as one contact, whatever their other fields
 * hold.
 */
package com.garsavan.app.data.model.viewmodel;

import com.ralverel.tools.quickIndex.model.SortModel;

/**
 * 联系人请求的返回实体
 */
public class ContactsListViewModel extends SortModel {
    public long userId;
    public String username;
    public String nickname;
    public String email;
    public String mobile;
    public String face;
    public String smallFace;
    public String largeFace;
    public String userCube;
    public int sex;
    public String qrCode;
    public int status;
    public int type;
    public boolean isFriend = false;

    @Override
    public boolean equals(Object obj) {
        // Uses instanceof, so a subclass instance with the same userId also counts as equal; null
        // fails the test and returns false.
        if (obj != null && obj instanceof ContactsListViewModel) {
            ContactsListViewModel model = (ContactsListViewModel) obj;
            if (this.userId == model.userId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its high half onto its low half, the same mix
        // Long.hashCode uses. For example, userId 0x100000002 gives 0x100000002 ^ 0x1 =
        // 0x100000003, whose low 32 bits are 3.
        return (int) (userId ^ (userId >>> 32));
    }

    @Override
    public String toString() {
        return "ContactsListViewModel{" +
                "userId=" + userId +
                ", username='" + username + '\'' +
                ", nickname='" + nickname + '\'' +
                ", email='" + email + '\'' +
                ", mobile='" + mobile + '\'' +
                ", face='" + face + '\'' +
                ", smallFace='" + smallFace + '\'' +
                ", largeFace='" + largeFace + '\'' +
                ", userCube='" + userCube + '\'' +
                ", sex=" + sex +
                ", qrCode='" + qrCode + '\'' +
                ", status=" + status +
                ", type=" + type +
                ", isFriend=" + isFriend +
                '}';
    }
}
