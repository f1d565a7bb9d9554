package com.ralverel.tools.quickIndex.model;

import java.io.Serializable;

/**
 * Base of the rows of a letter-indexed list; its fields are serialized along with the subclass's.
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
