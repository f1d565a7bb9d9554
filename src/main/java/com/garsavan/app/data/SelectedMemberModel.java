/*
 * Holds the current selection of members from three sources: app users keyed by a long user ID,
 * phone-book contacts keyed by an int contact ID, and email contacts in a plain list. Callers add
 * and delete entries one at a time. They then read the selection back per source through the
 * getters, or as one merged list whose size is the selection count. The getters hand out the live
 * collections, so changes made through them show up in the model.
 */
package com.garsavan.app.data;

import com.garsavan.app.base.BaseEntity;
import com.garsavan.app.data.entity.EmailContacts;
import com.garsavan.app.data.entity.PhoneContacts;
import com.garsavan.app.data.entity.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：联系人数据模型
 */
public class SelectedMemberModel extends BaseEntity {

    /**
     * 选中的的联系人
     */
    private Map<Long, User> selectedUserMap = new HashMap<>();

    /**
     * 选中的通讯录联系人 key:通讯录联系人ID，Integer类型
     */
    private Map<Integer, PhoneContacts> selectedPhoneContactsMap = new HashMap<>();

    /**
     * 选中的邮箱联系人
     */
    private List<EmailContacts> selectedEmailContactsList = new ArrayList<>();

    /**
     * Duplicates are kept here: adding an equal contact twice stores it twice, unlike the keyed
     * maps below.
     */
    public void addSelectedEmailContacts(EmailContacts emailContacts) {
        selectedEmailContactsList.add(emailContacts);
    }

    /**
     * Reusing a contact ID replaces the stored contact, so each ID counts once in the selection.
     */
    public void addSelectedPhoneContacts(int contactsId, PhoneContacts contacts) {
        selectedPhoneContactsMap.put(contactsId, contacts);
    }

    public void addSelectedUser(long userId, User user) {
        selectedUserMap.put(userId, user);
    }

    /**
     * List.remove(Object) drops only the first element equal to the argument; an absent contact
     * leaves the list unchanged.
     */
    public void deleteSelectedEmailContacts(EmailContacts emailContacts) {
        if (selectedEmailContactsList.contains(emailContacts)) {
            selectedEmailContactsList.remove(emailContacts);
        }
    }

    public void deleteSelectedPhoneContacts(int contactsId) {
        if (selectedPhoneContactsMap.containsKey(contactsId)) {
            selectedPhoneContactsMap.remove(contactsId);
        }
    }

    public void deleteSelectedUser(long userId) {
        if (selectedUserMap.containsKey(userId)) {
            selectedUserMap.remove(userId);
        }
    }

    /**
     * Rebuilds the merged list on every call, so the count is the sum of all three sources: 2
     * users, 1 phone contact and 3 emails give 6.
     */
    public int getCount() {
        return getSelectedMemberList().size();
    }

    public List<EmailContacts> getSelectedEmailContactsList() {
        return selectedEmailContactsList;
    }

    /**
     * Order is users, then phone contacts, then email contacts; within each map the order follows
     * HashMap iteration, not insertion.
     */
    public List<Object> getSelectedMemberList() {
        List<Object> objectList = new ArrayList<>();
        objectList.addAll(getSelectedUserMap().values());
        objectList.addAll(getSelectedPhoneContactsMap().values());
        objectList.addAll(getSelectedEmailContactsList());
        return objectList;
    }

    public Map<Integer, PhoneContacts> getSelectedPhoneContactsMap() {
        return selectedPhoneContactsMap;
    }

    public Map<Long, User> getSelectedUserMap() {
        return selectedUserMap;
    }

    public boolean isEmpty() {
        return selectedUserMap.isEmpty() && selectedPhoneContactsMap.isEmpty() && selectedEmailContactsList.isEmpty();
    }

    /**
     * The setters swap in the caller's collection itself; a null one makes isEmpty and
     * getSelectedMemberList throw NullPointerException.
     */
    public void setSelectedEmailContactsList(List<EmailContacts> selectedEmailContactsList) {
        this.selectedEmailContactsList = selectedEmailContactsList;
    }

    public void setSelectedPhoneContactsMap(Map<Integer, PhoneContacts> selectedPhoneContactsMap) {
        this.selectedPhoneContactsMap = selectedPhoneContactsMap;
    }

    public void setSelectedUserMap(Map<Long, User> selectedUserMap) {
        this.selectedUserMap = selectedUserMap;
    }

    @Override
    public String toString() {
        return "SelectedMemberModel{" +
                ", selectedUserMap=" + selectedUserMap +
                ", selectedPhoneContactsMap=" + selectedPhoneContactsMap +
                ", selectedEmailContactsList=" + selectedEmailContactsList +
                '}';
    }
}
