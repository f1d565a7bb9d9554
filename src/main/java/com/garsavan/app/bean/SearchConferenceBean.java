/*
 * Holds a key string, a nextId and a list of ConferencesEntity items; the fields are public, and
 * the accessors read and write those same fields.
 */
package com.garsavan.app.bean;

import java.util.List;

public class SearchConferenceBean {

    public String key;
    public int nextId;
    /**
     * Null until set; setConferences stores the given list itself rather than a copy.
     */
    public List<ConferencesEntity> conferences;

    public List<ConferencesEntity> getConferences() {
        return conferences;
    }

    public String getKey() {
        return key;
    }

    public int getNextId() {
        return nextId;
    }

    public void setConferences(List<ConferencesEntity> conferences) {
        this.conferences = conferences;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setNextId(int nextId) {
        this.nextId = nextId;
    }
}
