/*
 * Maps one chat message to a row of the tb_message table through ORMLite annotations. Every
 * message carries the full set of columns: text content, file and thumbnail locations, transfer
 * progress, image size and voice length. The class does not tie messageType to which of these are
 * filled. Its only logic is isGroupMessage, which classifies a message by whether groupName holds
 * text.
 */
package com.garsavan.app.data.model.databasemodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_message")
public class TbMessage extends TbBase {
    /**
     * Starts at 0, so a message never given a serial number is stored with 0.
     */
    @DatabaseField(columnName = "serial_number")
    private long serialNumber = 0;  //流水号
    /**
     * Stored as free text, and nothing here limits it to a fixed set of values.
     */
    @DatabaseField(columnName = "message_type")
    private String messageType;  //消息类型
    @DatabaseField(columnName = "message_status")
    private int messageStatus = 0; //消息状态
    @DatabaseField(columnName = "sender")
    private String sender; //发件人
    @DatabaseField(columnName = "receiver")
    private String receiver;  //收件人
    /**
     * sendTime, receiveTime and timestamp all start at 0, so 0 in any of them means the value was
     * never set.
     */
    @DatabaseField(columnName = "send_time")
    private long sendTime = 0;  //发送时间
    @DatabaseField(columnName = "receive_time")
    private long receiveTime = 0;  //接收时间
    @DatabaseField(columnName = "timestamp")
    private long timestamp = 0; //时间戳
    /**
     * Starts null. isGroupMessage treats both null and "" as not a group message.
     */
    @DatabaseField(columnName = "group_name")
    private String groupName = null; //群组标识

    //消息内容
    @DatabaseField(columnName = "content")
    private String content; //文字消息
    @DatabaseField(columnName = "file_name")
    private String fileName; //文件名
    @DatabaseField(columnName = "file_path")
    private String filePath;  //文件的本地路径
    @DatabaseField(columnName = "file_url")
    private String fileUrl; //文件下载地址
    @DatabaseField(columnName = "thumb_path")
    private String thumbPath; //缩略图文件本地路径
    @DatabaseField(columnName = "thumb_url")
    private String thumbUrl; //缩略图文件下载地址
    /**
     * processedSize and fileSize both start at 0. The class does not keep processedSize at or
     * below fileSize, and any ratio of the two must guard against a zero fileSize. For example,
     * 512 of 2048 bytes is 25%.
     */
    @DatabaseField(columnName = "processed_size")
    private long processedSize = 0;  //文件已上传或已下载的大小
    @DatabaseField(columnName = "file_size")
    private long fileSize = 0;  //文件总大小
    @DatabaseField(columnName = "last_modified")
    private long lastModified = 0;  //最后修改时间

    /**
     * imgWidth and imgHeight start at 0, so a message that is not an image keeps 0 × 0.
     */
    @DatabaseField(columnName = "img_width")
    private int imgWidth = 0;  //宽
    @DatabaseField(columnName = "img_height")
    private int imgHeight = 0;   //高

    /**
     * Starts at 0 and holds whatever units the caller sets, since no conversion is done here.
     */
    @DatabaseField(columnName = "duration")
    private int duration = 0; //语音消息时间长度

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

    public String getFileUrl() {
        return fileUrl;
    }

    public String getGroupName() {
        return groupName;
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

    public long getProcessedSize() {
        return processedSize;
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

    public long getSerialNumber() {
        return serialNumber;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Returns true only for a non-empty groupName. Null gives false, "" gives false, and any other
     * text gives true. Writing "".equals(groupName) avoids calling a method on the field itself.
     */
    public boolean isGroupMessage() {
        return groupName != null && !"".equals(groupName);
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

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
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

    public void setProcessedSize(long processedSize) {
        this.processedSize = processedSize;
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

    public void setSerialNumber(long serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "TbMessage{" +
                "serialNumber=" + serialNumber +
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
                ", fileUrl='" + fileUrl + '\'' +
                ", thumbPath='" + thumbPath + '\'' +
                ", thumbUrl='" + thumbUrl + '\'' +
                ", fileSize=" + fileSize +
                ", lastModified=" + lastModified +
                ", imgWidth=" + imgWidth +
                ", imgHeight=" + imgHeight +
                ", duration=" + duration +
                '}';
    }

}
