package com.garsavan.app.data.entity;

import java.util.List;

public class NewFriendsData {

    public int total;
    public List<User> history;

    @Override
    public String toString() {
        // history is concatenated directly, so a null list prints as null.
        return "NewFriendsData{" +
                "total=" + total +
                ", history=" + history +
                '}';
    }
}
