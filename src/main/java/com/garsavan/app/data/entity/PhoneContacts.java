/*
 * Represents one phone-book contact with its id, name, number, photo, update time and two flags
 * that stay false until set. Equality and hashing look only at phoneNum, so contacts with the same
 * number match in a HashSet or HashMap even when names or ids differ.
 */
package com.garsavan.app.data.entity;

import android.graphics.Bitmap;

import com.ralverel.tools.quickIndex.b.a_2;

/**
 * Describe:电话本联系人实体类
 */

public class PhoneContacts extends a_2{

    public int contactsId;
    public String contactsName;
    public String phoneNum;
    public Bitmap photo;

    public long lastUpdateTimestamp;

    public boolean isRalveRelUser = false;//默认否
    public boolean isFriend = false;//默认否

    /**
     * Leaves every field at its default: zero id and timestamp, null strings and photo, and both
     * flags false.
     */
    public PhoneContacts(){

    }

    public int getContactsId() {
        return contactsId;
    }

    public void setContactsId(int contactsId) {
        this.contactsId = contactsId;
    }

    public String getContactsName() {
        return contactsName;
    }

    public void setContactsName(String contactsName) {
        this.contactsName = contactsName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public void setFriend(boolean friend) {
        isFriend = friend;
    }

    public boolean isRalveRelUser() {
        return isRalveRelUser;
    }

    public void setRalveRelUser(boolean ralveRelUser) {
        isRalveRelUser = ralveRelUser;
    }

    public long getLastUpdateTimestamp() {
        return lastUpdateTimestamp;
    }

    public void setLastUpdateTimestamp(long lastUpdateTimestamp) {
        this.lastUpdateTimestamp = lastUpdateTimestamp;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // instanceof also rejects null, so equals(null) returns false, while a subclass instance
        // with the same number can still compare equal.
        if (!(obj instanceof PhoneContacts))
            return false;
        PhoneContacts user = (PhoneContacts) obj;
        // A null phoneNum equals only another null phoneNum; otherwise String.equals decides
        // exactly, so "123" and "123 " differ because no trimming or formatting is applied.
        if (phoneNum != null ? !phoneNum.equals(user.phoneNum) : user.phoneNum != null)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: a null number hashes to 0 and equal numbers give equal hashes, so
        // equal contacts land in the same bucket.
        return phoneNum != null ? phoneNum.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "PhoneContacts{" +
                "contactsId=" + contactsId +
                ", contactsName='" + contactsName + '\'' +
                ", phoneNum='" + phoneNum + '\'' +
                ", photo=" + photo +
                ", lastUpdateTimestamp=" + lastUpdateTimestamp +
                ", isRalveRelUser=" + isRalveRelUser +
                ", isFriend=" + isFriend +
                '}';
    }
}
