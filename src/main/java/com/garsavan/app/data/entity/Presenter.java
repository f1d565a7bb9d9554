/*
 * Holds a presenter's numeric id and name, with a toString that prints both and quotes the name.
 */
package com.garsavan.app.data.entity;

import com.garsavan.app.base.BaseEntity;

/**
 * 演讲者
 */
public class Presenter extends BaseEntity {

    public long id;
    public String name;

    @Override
    public String toString() {
        return "PresenterEntity{" +
                "id=" + id +
                ", name='" + name + '\'' +
                '}';
    }
}
