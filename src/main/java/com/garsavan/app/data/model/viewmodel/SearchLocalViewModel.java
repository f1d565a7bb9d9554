/*
 * Groups search results into three lists, users, groups and phone contacts, behind private fields
 * with getters and setters. It implements Serializable, so Java serialization writes each list
 * with its elements, which succeeds only if the runtime list objects and their elements are
 * serializable too, else NotSerializableException is thrown.
 */
package com.garsavan.app.data.model.viewmodel;

import com.garsavan.app.data.model.remotemodel.GroupEntity;
import com.garsavan.app.data.model.remotemodel.PhoneContacts;
import com.garsavan.app.data.model.remotemodel.UserEntity;

import java.io.Serializable;
import java.util.List;

public class SearchLocalViewModel implements Serializable {

    private List<UserEntity> users;

    private List<GroupEntity> groups;

    private List<PhoneContacts> phoneContactses;

    /**
     * Leaves all three lists null; callers fill them through the setters.
     */
    public SearchLocalViewModel() {

    }

    /**
     * Keeps the three given lists themselves, not copies, and accepts null for any of them.
     */
    public SearchLocalViewModel(List<UserEntity> users, List<GroupEntity> groups, List<PhoneContacts> phoneContactses) {
        this.users = users;
        this.groups = groups;
        this.phoneContactses = phoneContactses;
    }

    public List<GroupEntity> getGroups() {
        return groups;
    }

    public List<PhoneContacts> getPhoneContactses() {
        return phoneContactses;
    }

    public List<UserEntity> getUsers() {
        return users;
    }

    public void setGroups(List<GroupEntity> groups) {
        this.groups = groups;
    }

    public void setPhoneContactses(List<PhoneContacts> phoneContactses) {
        this.phoneContactses = phoneContactses;
    }

    public void setUsers(List<UserEntity> users) {
        this.users = users;
    }

    @Override
    public String toString() {
        return "SearchLocalViewModel{" +
                "users=" + users +
                ", groups=" + groups +
                ", phoneContactses=" + phoneContactses +
                '}';
    }
}
