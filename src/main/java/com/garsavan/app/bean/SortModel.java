package com.garsavan.app.bean;

import java.io.Serializable;

/**
 * Base of User and GroupUser; its fields are serialized along with theirs.
 */
public class SortModel implements Serializable {

    private String sortLetters;
    private String number;

    public String getNumber() {
        return number;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

}
