/*
 * Maps one file entry to a row of the tb_file table through ORMLite annotations. Each entry points
 * to its parent directory through parentSn, which forms a tree keyed by fileSn. Beyond that link
 * the class is plain data with getters and setters, so it checks nothing between fields.
 */
package com.garsavan.app.data.model.databasemodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_file")
public class TbFile extends TbBase {
    /**
     * canBeNull = false makes ORMLite treat this column as NOT NULL. The same applies to
     * file_name, parent_sn, total_size, file_type and create_time, so the String fields among them
     * must be set before a row is created.
     */
    @DatabaseField(canBeNull = false, columnName = "file_sn")
    private String fileSn;  //文件唯一标识
    @DatabaseField(canBeNull = false, columnName = "file_name")
    private String fileName;  //文件名
    @DatabaseField(canBeNull = true, columnName = "file_path")
    private String filePath;  //文件本地路径
    /**
     * Holds the fileSn of the containing directory. Finding a directory's children means querying
     * rows whose parent_sn equals its fileSn.
     */
    @DatabaseField(canBeNull = false, columnName = "parent_sn")
    private String parentSn;  //父目录唯一标识
    /**
     * The field size maps to the column total_size, so queries must use the column name.
     */
    @DatabaseField(canBeNull = false, columnName = "total_size")
    private long size;  //文件大小
    /**
     * Starts at -1 rather than 0, so a row saved without setFileType keeps -1 in a non-null
     * column.
     */
    @DatabaseField(canBeNull = false, columnName = "file_type")
    private int fileType = -1;  //文件类型
    /**
     * Starts at 0 and, unlike the neighbouring columns, has no canBeNull flag, so it takes
     * ORMLite's nullable default.
     */
    @DatabaseField(columnName = "file_status")
    private int fileStatus = 0;  //文件同步状态
    @DatabaseField(canBeNull = false, columnName = "create_time")
    private long createTime;  //创建时间
    @DatabaseField(canBeNull = true, columnName = "sender")
    private String sender;  //发送者
    @DatabaseField(canBeNull = true, columnName = "receiver")
    private String receiver;  //接收者
    /**
     * Stored as text, while TbConference keeps conferenceId as long, so matching a file to a
     * conference needs a conversion between the two types.
     */
    @DatabaseField(canBeNull = true, columnName = "conference_id")
    private String conferenceId;  //会议ID

    public String getConferenceId() {
        return conferenceId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileSn() {
        return fileSn;
    }

    public int getFileStatus() {
        return fileStatus;
    }

    public int getFileType() {
        return fileType;
    }

    public String getParentSn() {
        return parentSn;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getSender() {
        return sender;
    }

    public long getSize() {
        return size;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileSn(String fileSn) {
        this.fileSn = fileSn;
    }

    public void setFileStatus(int fileStatus) {
        this.fileStatus = fileStatus;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setParentSn(String parentSn) {
        this.parentSn = parentSn;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public String toString() {
        return "TbFile{" +
                "fileSn='" + fileSn + '\'' +
                ", fileName='" + fileName + '\'' +
                ", filePath='" + filePath + '\'' +
                ", parentSn='" + parentSn + '\'' +
                ", size=" + size +
                ", fileType=" + fileType +
                ", fileStatus=" + fileStatus +
                ", createTime=" + createTime +
                ", sender='" + sender + '\'' +
                ", receiver='" + receiver + '\'' +
                ", conferenceId='" + conferenceId + '\'' +
                '}';
    }
}
