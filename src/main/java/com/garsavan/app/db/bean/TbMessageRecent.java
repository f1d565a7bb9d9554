/*
 * Maps one row of tb_message_recent, a per-conversation summary holding the cube, icon, title,
 * latest content, time, type and a pin flag. Four of its String columns are declared not null, so
 * an insert fails while cube, icon, title or type is still null; content may be null. The
 * accessors only copy values, and toString prints every column.
 */
package com.garsavan.app.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * @description 最近消息表
 */
@DatabaseTable(tableName = "tb_message_recent")
public class TbMessageRecent {

    @DatabaseField(generatedId = true)
    private long id;                                                 //id
    /**
     * canBeNull=false makes the column NOT NULL in the created table, so this field must be set
     * before the row is created.
     */
    @DatabaseField(canBeNull = false, columnName = "cube")
    private String cube;                                             //会话对象
    @DatabaseField(canBeNull = false, columnName = "icon")
    private String icon;                                             //图标
    @DatabaseField(canBeNull = false, columnName = "title")
    private String title;                                            //标题
    @DatabaseField(columnName = "content")
    private String content;                                          //消息内容
    /**
     * No default is given, so a row saved without setTime stores 0.
     */
    @DatabaseField(columnName = "time")
    private long time;                                               //时间
    @DatabaseField(canBeNull = false, columnName = "type")
    private String type;                                             //类型
    /**
     * Defaults to false, so a new row is unpinned unless setIsTop(true) is called before saving.
     */
    @DatabaseField(columnName = "is_top")
    private boolean isTop = false;                                 //是否置顶


    public String getContent() {
        return content;
    }

    public String getCube() {
        return cube;
    }

    public String getIcon() {
        return icon;
    }

    public long getId() {
        return id;
    }

    public boolean getIsTop() {
        return isTop;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCube(String cube) {
        this.cube = cube;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsTop(boolean isTop) {
        this.isTop = isTop;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints all 8 columns, with String values quoted.
        return "TbMessageRecent{" +
                "id=" + id +
                ", cube='" + cube + '\'' +
                ", icon='" + icon + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", time=" + time +
                ", type='" + type + '\'' +
                ", isTop=" + isTop +
                '}';
    }
}
