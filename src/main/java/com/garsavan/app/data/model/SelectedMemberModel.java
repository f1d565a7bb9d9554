/*
 * Keeps the current member selection from three sources: users keyed by a long id, phone contacts
 * keyed by an int id, and email contacts held in a list. Callers add and delete entries one at a
 * time, then read a merged list or a total count across all three. The getters return the live
 * collections, so any change made through them shows up in every later call.
 */
package com.garsavan.app.data.model;

import com.garsavan.app.data.model.remotemodel.EmailContacts;
import com.garsavan.app.data.model.remotemodel.PhoneContacts;
import com.garsavan.app.data.model.remotemodel.UserEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The two maps hold at most one entry per id, so adding an existing id replaces the earlier entry.
 * The email list keeps insertion order and also keeps duplicates.
 */
public class SelectedMemberModel extends BaseModel {
    //已经选中的员工信息
    private Map<Long, UserEntity> selectedUserMap;
    //已经选中的手机联系人信息
    private Map<Integer, PhoneContacts> selectedPhoneContactsMap;
    //已经选中的邮箱联系人信息
    private List<EmailContacts> selectedEmailContactsList;

    public SelectedMemberModel() {
        this.selectedUserMap = new HashMap<>();
        this.selectedPhoneContactsMap = new HashMap<>();
        this.selectedEmailContactsList = new ArrayList<>();
    }

    /**
     * Adding the same contact twice appends a second element, and getCount counts both of them.
     */
    public void addSelectedEmailContacts(EmailContacts emailContacts) {
        selectedEmailContactsList.add(emailContacts);
    }

    public void addSelectedPhoneContacts(int contactsId, PhoneContacts phoneContacts) {
        selectedPhoneContactsMap.put(contactsId, phoneContacts);
    }

    public void addSelectedUser(long userId, UserEntity user) {
        selectedUserMap.put(userId, user);
    }

    /**
     * List.remove drops only the first element equal to the argument, so one call undoes only one
     * of several duplicate adds.
     */
    public void deleteSelectedEmailContacts(EmailContacts emailContacts) {
        if (selectedEmailContactsList.contains(emailContacts)) {
            selectedEmailContactsList.remove(emailContacts);
        }
    }

    /**
     * An id that is not in the map leaves the map unchanged.
     */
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
     * Builds the merged list only to take its size, so the result is the sum of all three sources.
     * For example, two users, one phone contact and one email contact give 4.
     */
    public int getCount() {
        return getSelectedMemberList().size();
    }

    public List<EmailContacts> getSelectedEmailContactsList() {
        return selectedEmailContactsList;
    }

    /**
     * 获取已经选中的成员列表
     */
    public List<Object> getSelectedMemberList() {
        // Builds a new list on each call, ordered users, then phone contacts, then email contacts.
        // Order within each map follows HashMap iteration, not insertion order.
        List<Object> selectedMemberList = new ArrayList<>();
        selectedMemberList.addAll(getSelectedUserMap().values());
        selectedMemberList.addAll(getSelectedPhoneContactsMap().values());
        selectedMemberList.addAll(getSelectedEmailContactsList());
        return selectedMemberList;
    }

    public Map<Integer, PhoneContacts> getSelectedPhoneContactsMap() {
        return selectedPhoneContactsMap;
    }

    public Map<Long, UserEntity> getSelectedUserMap() {
        return selectedUserMap;
    }

    /**
     * Checks each collection directly and gives the same answer as getCount() == 0 without
     * building a list.
     */
    public boolean isEmpty() {
        return selectedUserMap.isEmpty() && selectedPhoneContactsMap.isEmpty() && selectedEmailContactsList.isEmpty();
    }

    /**
     * Stores the caller's list object itself, so later adds and deletes act on it. Passing null
     * makes isEmpty and getSelectedMemberList throw NullPointerException.
     */
    public void setSelectedEmailContactsList(List<EmailContacts> selectedEmailContactsList) {
        this.selectedEmailContactsList = selectedEmailContactsList;
    }

    public void setSelectedPhoneContactsMap(Map<Integer, PhoneContacts> selectedPhoneContactsMap) {
        this.selectedPhoneContactsMap = selectedPhoneContactsMap;
    }

    public void setSelectedUserMap(Map<Long, UserEntity> selectedUserMap) {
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
