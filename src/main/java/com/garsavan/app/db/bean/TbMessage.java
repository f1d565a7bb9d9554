/*
 * Maps one chat message row of the tb_message table for ORMLite, with each annotated field stored
 * in the column named by its columnName. The database fills the id column on insert. Besides
 * sender, receiver and text, a row holds optional file, image and duration columns. Their numeric
 * defaults are 0, so a text-only message still stores zeros there. The getters and setters only
 * read and write the fields, and toString prints every column for logging.
 */
package com.garsavan.app.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * @description 消息表
 */
@DatabaseTable(tableName = "tb_message")
public class TbMessage {

    /**
     * generatedId makes ORMLite let the database assign this key on create, so a value set before
     * insert is not the one stored; read the id back from the object after the create call.
     */
    @DatabaseField(generatedId = true)
    private long id;                                                    //id
    /**
     * Plain int column; nothing in this class enforces uniqueness or ordering of serial numbers.
     */
    @DatabaseField(columnName = "serial_number")
    private int serialNumber;                                           //序列号
    /**
     * None of this table's columns is declared canBeNull=false, so every String column here,
     * including type, sender and receiver, may be stored as null.
     */
    @DatabaseField(columnName = "message_type")
    private String messageType;                                         //消息类别
    @DatabaseField(columnName = "message_status")
    private int messageStatus;                                          //消息状态
    @DatabaseField(columnName = "sender")
    private String sender;                                              //发送者
    @DatabaseField(columnName = "receiver")
    private String receiver;                                            //接收者
    @DatabaseField(columnName = "send_time")
    private long sendTime = 0;                                             //发送时间
    @DatabaseField(columnName = "receive_time")
    private long receiveTime = 0;                                          //接收时间
    @DatabaseField(columnName = "timestamp")
    private long timestamp = 0;                                            //时间戳
    @DatabaseField(columnName = "group_name")
    private String groupName;                                           //群名称
    @DatabaseField(columnName = "content")
    private String content;                                             //消息内容
    @DatabaseField(columnName = "file_name")
    private String fileName;                                            //文件名
    @DatabaseField(columnName = "file_path")
    private String filePath;                                            //文件路径
    /**
     * Defaults to 0 together with lastModified, so a row without an attachment reads back as 0
     * rather than an unset value.
     */
    @DatabaseField(columnName = "file_size")
    private long fileSize = 0;                                             //文件大小
    @DatabaseField(columnName = "last_modified")
    private long lastModified = 0;                                         //文件更新时间
    /**
     * Image size columns default to 0, which is what a row holds when no dimensions were recorded.
     */
    @DatabaseField(columnName = "img_width")
    private int imgWidth = 0;                                              //图片宽度
    @DatabaseField(columnName = "img_height")
    private int imgHeight = 0;                                             //图片高度
    /**
     * Also defaults to 0, so messages without a timed attachment store 0 here.
     */
    @DatabaseField(columnName = "duration")
    private int duration = 0;                                              //时长


    public String getContent() {
        return content;
    }

    public int getDuration() {
        return duration;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getGroupName() {
        return groupName;
    }

    public long getId() {
        return id;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public long getLastModified() {
        return lastModified;
    }

    public int getMessageStatus() {
        return messageStatus;
    }

    public String getMessageType() {
        return messageType;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public String getReceiver() {
        return receiver;
    }

    public long getSendTime() {
        return sendTime;
    }

    public String getSender() {
        return sender;
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Setting the id lets an update or delete target an existing row; on insert the generated key
     * replaces it.
     */
    public void setId(long id) {
        this.id = id;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setMessageStatus(int messageStatus) {
        this.messageStatus = messageStatus;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "TbMessage{" +
                "id=" + id +
                ", serialNumber=" + serialNumber +
                ", messageType='" + messageType + '\'' +
                ", messageStatus=" + messageStatus +
                ", sender='" + sender + '\'' +
                ", receiver='" + receiver + '\'' +
                ", sendTime=" + sendTime +
                ", receiveTime=" + receiveTime +
                ", timestamp=" + timestamp +
                ", groupName='" + groupName + '\'' +
                ", content='" + content + '\'' +
                ", fileName='" + fileName + '\'' +
                ", filePath='" + filePath + '\'' +
                ", fileSize=" + fileSize +
                ", lastModified=" + lastModified +
                ", imgWidth=" + imgWidth +
                ", imgHeight=" + imgHeight +
                ", duration=" + duration +
                '}';
    }
}
