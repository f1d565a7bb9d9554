/*
 * Maps tb_sync_data, with one row per data table recording its name, an optional description and
 * the timestamp of its last sync. table_name and last_sync_timestamp are declared NOT NULL. The
 * timestamp is a primitive long, so it is written as 0 if never set, and only tableName must be
 * supplied before insert.
 */
package com.garsavan.app.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_sync_data")
public class TbSyncData {

    @DatabaseField(generatedId = true)
    private long id;                                                    //id
    /**
     * Nothing declares this column unique, so the same table name can appear in several rows.
     */
    @DatabaseField(canBeNull = false, columnName = "table_name")
    private String tableName;                                           //数据表名称
    @DatabaseField(columnName = "table_desc")
    private String tableDesc;                                           //数据表描述
    /**
     * A primitive long is never null, so this NOT NULL rule always holds; an unset value is stored
     * as 0.
     */
    @DatabaseField(canBeNull = false, columnName = "last_sync_timestamp")
    private long lastSyncTimestamp;                                     //最近一次同步数据的时间戳


    public long getId() {
        return id;
    }

    public long getLastSyncTimestamp() {
        return lastSyncTimestamp;
    }

    public String getTableDesc() {
        return tableDesc;
    }

    public String getTableName() {
        return tableName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLastSyncTimestamp(long lastSyncTimestamp) {
        this.lastSyncTimestamp = lastSyncTimestamp;
    }

    public void setTableDesc(String tableDesc) {
        this.tableDesc = tableDesc;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public String toString() {
        return "TbSyncData{" +
                "id=" + id +
                ", tableName='" + tableName + '\'' +
                ", tableDesc='" + tableDesc + '\'' +
                ", lastSyncTimestamp=" + lastSyncTimestamp +
                '}';
    }
}
