/*
 * Describes a file saved to cloud attachments through seven fields: size, creation time, name, sn,
 * type, permission and uploader. Every field is public and also has a getter and setter that read
 * or write that same field, so both routes stay in step. Neither route checks or converts
 * anything. toString prints all seven fields and quotes the strings.
 */
package com.garsavan.app.data.model.remotemodel;

import com.garsavan.app.data.model.BaseModel;

/**
 * 远程数据 保存文件到云附件
 */
public class SaveFileToCloudData extends BaseModel {
    /**
     * size and createTime are longs, and type and permission are ints; all four stay 0 until set.
     */
    public long size;
    public long createTime;
    public String name;
    public String sn;
    public int type;
    public int permission;
    public String uploader;

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public String getUploader() {
        return uploader;
    }

    public void setUploader(String uploader) {
        this.uploader = uploader;
    }

    @Override
    public String toString() {
        return "SaveFileToCloudData{" +
                "size=" + size +
                ", createTime=" + createTime +
                ", name='" + name + '\'' +
                ", sn='" + sn + '\'' +
                ", type=" + type +
                ", permission=" + permission +
                ", uploader='" + uploader + '\'' +
                '}';
    }
}
