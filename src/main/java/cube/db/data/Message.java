/*
 * Stores a chat message as a row of the "message" table, mapped through the Table and Column
 * annotations, with sn as a primary key that the caller supplies rather than the database. The
 * MessageEntity constructor copies a few fields of an entity into their own columns and keeps the
 * entity's full string form in json. getMessageEntity rebuilds an entity from json through the
 * engine's message service. status comes from the caller, not from the entity.
 */
package cube.db.data;

import cube.core.Table;
import cube.core.Column;
import cube.service.CubeEngine;
import cube.service.message.MessageEntity;

@Table(name = "message")
public class Message {

    /**
     * Leaves every field at its Java default (0 or null), so the setters must fill it before the
     * row means anything.
     */
    public Message() {

    }

    /**
     * Calls methods on the results of getType, getSender and getReceiver, so a null type, sender
     * or receiver throws NullPointerException. json holds entity.toString(), which is the text
     * getMessageEntity later parses.
     */
    public Message(MessageEntity entity, int status) {
        this.sn = entity.getSerialNumber();
        this.type = entity.getType().getCode();
        this.sender = entity.getSender().getCubeId();
        this.receiver = entity.getReceiver().getCubeId();
        this.groupId = entity.getGroupId();
        this.sendTimestamp = entity.getSendTimestamp();
        this.json = entity.toString();
        this.status = status;
    }

    /**
     * Get Group ID.
     */
    public String getGroupId() {
        return groupId;
    }

    public String getJson() {
        return json;
    }

    /**
     * Parses json on every call, so edits to the returned entity are not written back here.
     * Calling setJson changes what later calls return.
     */
    public MessageEntity getMessageEntity() {
        return CubeEngine.getInstance().getMessageService().parseMessage(json);
    }

    public String getReceiver() {
        return receiver;
    }

    public long getSendTimestamp() {
        return sendTimestamp;
    }

    public String getSender() {
        return sender;
    }

    public long getSn() {
        return sn;
    }

    public int getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public void setSendTimestamp(long sendTimestamp) {
        this.sendTimestamp = sendTimestamp;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setSn(long sn) {
        this.sn = sn;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * status is left out of this text.
     */
    @Override
    public String toString() {
        return "Message{" +
                "sn=" + sn +
                ", type='" + type + '\'' +
                ", sender='" + sender + '\'' +
                ", receiver='" + receiver + '\'' +
                ", groupId='" + groupId + '\'' +
                ", sendTimestamp=" + sendTimestamp +
                ", json='" + json + '\'' +
                '}';
    }

    /**
     * autoIncrement is false, so the serial number from the entity or setSn must be unique for
     * each row.
     */
    @Column(name = "sn", primaryKey = true, autoIncrement = false)
    private long sn;

    @Column(name = "type")
    private String type;

    @Column(name = "sender")
    private String sender;

    @Column(name = "receiver")
    private String receiver;

    /**
     * Group ID.
     */
    @Column(name = "groupId")
    private String groupId;

    @Column(name = "sendTimestamp")
    private long sendTimestamp;

    @Column(name = "json")
    private String json;

    @Column(name = "status")
    private int status;
}
