/*
 * Base class for stored entities: subclasses inherit a long id column that ORMLite generates on
 * insert.
 */
package com.garsavan.app.data.model.databasemodel;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * 数据表基类：自增主键id
 */
public class TbBase implements Serializable {

    @DatabaseField(generatedId = true)
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
