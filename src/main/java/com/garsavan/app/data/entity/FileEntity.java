package com.garsavan.app.data.entity;

import com.garsavan.app.base.BaseEntity;
import com.garsavan.app.data.FileType;

/**
 * 描述：文件实体类
 */
public class FileEntity extends BaseEntity {

    public String fileName; //文件名

    public String filePath; //文件路径

    public long totalSize;  //文件大小

    /**
     * This FileType comes from com.garsavan.app.data, not cube.service.file, so
     * FileTypeEnumSerializer does not apply to this field.
     */
    public FileType fileType;   //文件类型

    public int fileStatus;  //文件状态

    public long createTime; //创建时间

    public long creatorId;  //创建者id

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
