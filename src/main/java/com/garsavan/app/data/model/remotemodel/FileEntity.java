/*
 * Describes one file in public fields: name, path, size, type, status, creation time and creator.
 * fileType is the app's own FileType model, not the file service enum that FileTypeEnumSerializer
 * handles. toString prints every field.
 */
package com.garsavan.app.data.model.remotemodel;

import com.garsavan.app.data.model.BaseModel;
import com.garsavan.app.data.model.FileType;

/**
 * Entity类
 */

public class FileEntity extends BaseModel {
    public String fileName;//文件名
    public String filePath;//文件路径
    public long totalSize;   //文件大小
    public FileType fileType; //文件类型
    public int fileStatus       ;//文件状态
    public long createTime      ;//创建时间
    public long creatorId       ;//创建者id

    @Override
    public String toString() {
        return "FileEntity{" +
                "fileName='" + fileName + '\'' +
                ", filePath='" + filePath + '\'' +
                ", totalSize=" + totalSize +
                ", fileType=" + fileType +
                ", fileStatus=" + fileStatus +
                ", createTime=" + createTime +
                ", creatorId=" + creatorId +
                '}';
    }
}
