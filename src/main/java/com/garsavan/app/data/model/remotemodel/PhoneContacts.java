/*
 * Models one contact from the device address book by extending SortModel with an id, name, phone
 * number, photo and local update timestamp. The flags isRalveRelUser and isFriend record what
 * callers learn about the contact. Identity is the phone number alone, so contacts that share a
 * number merge in sets and map keys even when their names differ. Fields are public and also
 * reachable through getters and setters that read and write those same fields.
 */
package com.garsavan.app.data.model.remotemodel;

import android.graphics.Bitmap;

import com.ralverel.tools.quickIndex.model.SortModel;

/**
 * 手机联系人实体
 */

public class PhoneContacts extends SortModel {
    public int contactsId;
    public String contactsName;
    public String phoneNum;
    public Bitmap photo;
    public long lastUpdateTimestamp;//本地最后一次更新时间戳
    /**
     * Both flags start false, so a contact counts as neither a RalveRel user nor a friend until set.
     */
    public boolean isRalveRelUser = false;

    public boolean isFriend = false;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PhoneContacts)) return false;

        PhoneContacts that = (PhoneContacts) o;

        // Compares numbers without failing on null: two null numbers count as equal, exactly one
        // null as unequal, and otherwise String equals decides.
        if (phoneNum != null)
            return phoneNum.equals(that.phoneNum);
        else if (that.phoneNum != null)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // A null number hashes to 0, consistent with equals treating two null numbers as equal.
        return phoneNum != null ? phoneNum.hashCode() : 0;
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

    public long getLastUpdateTimestamp() {
        return lastUpdateTimestamp;
    }

    public void setLastUpdateTimestamp(long lastUpdateTimestamp) {
        this.lastUpdateTimestamp = lastUpdateTimestamp;
    }

    public boolean isRalveRelUser() {
        return isRalveRelUser;
    }

    public void setRalveRelUser(boolean ralveRelUser) {
        isRalveRelUser = ralveRelUser;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public void setFriend(boolean friend) {
        isFriend = friend;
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
