/*
 * Describes one file entry, extending BaseModel with an sn value, name, creation time, size, a
 * parentSn reference, an int fileType and an optional local File. Three constructors cover an
 * empty entry, an entry known only by its sn, and a fully filled one; the rest is plain getters,
 * setters and toString.
 */
package com.garsavan.app.data.model.viewmodel;

import com.garsavan.app.data.model.BaseModel;

import java.io.File;

/**
 * 网盘文件的实体
 */
public class FileListViewModel extends BaseModel {
    public String sn;
    public String name;
    public long createTime;
    public long size;
    /**
     * parentSn holds another sn as a plain String; this class neither resolves nor validates it.
     */
    public String parentSn;
    public int fileType;
    /**
     * Starts null unless set; toString prints it through File.toString, which shows its path.
     */
    public File file;

    public FileListViewModel() {
    }

    /**
     * Leaves every other field at its default (null or 0), so an entry made this way has no name,
     * size or file until they are set.
     */
    public FileListViewModel(String sn) {
        this.sn = sn;
    }

    public FileListViewModel(String sn, String name, long createTime, long size, String parentSn, int fileType, File file) {
        this.sn = sn;
        this.name = name;
        this.createTime = createTime;
        this.size = size;
        this.parentSn = parentSn;
        this.fileType = fileType;
        this.file = file;
    }

    public long getCreateTime() {
        return createTime;
    }

    public File getFile() {
        return file;
    }

    public int getFileType() {
        return fileType;
    }

    public String getName() {
        return name;
    }

    public String getParentSn() {
        return parentSn;
    }

    public long getSize() {
        return size;
    }

    public String getSn() {
        return sn;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentSn(String parentSn) {
        this.parentSn = parentSn;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    @Override
    public String toString() {
        return "FileListViewModel{" +
                "sn='" + sn + '\'' +
                ", name='" + name + '\'' +
                ", createTime=" + createTime +
                ", size=" + size +
                ", parentSn='" + parentSn + '\'' +
                ", fileType=" + fileType +
                ", file=" + file +
                '}';
    }
}
