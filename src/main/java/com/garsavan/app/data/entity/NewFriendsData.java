package com.garsavan.app.data.entity;

import java.util.List;

public class NewFriendsData {

    public int total;
    public List<User> history;

    @Override
    public String toString() {
        // history is dereferenced directly here, so it must not be null when this runs.
        return "NewFriendsData{" +
                "total=" + total +
                ", history=" + history.toString() +
                '}';
    }
}
