/*
 * Base view model for every chat message shown on screen: serial number, type, status, sender,
 * receiver, optional group ID and three timestamps. Identity is the serial number alone. The group
 * ID decides the kind of chat: empty means one-to-one, non-empty means group, and a group ID
 * starting with "c" means a conference. getChatId combines this with the logged-in user's ID from
 * AppSettings to find which conversation a message belongs to.
 */
package com.garsavan.app.data.model.viewmodel.message;

import android.text.TextUtils;

import com.garsavan.app.data.model.BaseModel;
import com.garsavan.app.data.model.SXMessageStatus;
import com.garsavan.app.data.model.SXMessageType;
import com.garsavan.app.session.AppSettings;

public abstract class MessageViewModel extends BaseModel {

    protected long serialNumber;                //消息序列号
    protected SXMessageType type;                  //消息类型
    protected SXMessageStatus status;              //消息状态
    protected String senderCube;                //发送者
    protected String receiverCube;              //接受者
    protected String groupCube;                 //groupCube字段不为空，则为群聊/会议

    protected long sendTimestamp;               //消息发送时间
    protected long receiveTimestamp;            //消息接收时间
    protected long timestamp;                   //消息时间

    public MessageViewModel(SXMessageType type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        // Two messages are equal whenever their serial numbers match, regardless of type, status,
        // parties or timestamps. A null or non-message argument is never equal.
        if (o != null && o instanceof MessageViewModel) {
            MessageViewModel message = (MessageViewModel) o;
            return this.serialNumber == message.serialNumber;
        }
        return false;
    }

    //获取当前消息作用于哪个对象聊天（单聊时该值为对方ID，群聊时该值为群组ID）
    public String getChatId(){
        String chatId;
        // Group and conference messages both resolve to groupCube.
        if (isGroupMessage()) {
            chatId = groupCube;
        } else if(isConferenceMessage()) {
            chatId = groupCube;
        } else {//单聊
            // For a one-to-one message the chat is the other party: the receiver if the current
            // user sent it, otherwise the sender. For example, sender "u1" with current user "u1"
            // and receiver "u2" gives "u2". senderCube must be set here, since equals is called on
            // it.
            if(senderCube.equals(AppSettings.getUserInfo().cube)){
                chatId = receiverCube;
            }else{
                chatId = senderCube;
            }
        }

        return chatId;
    }

    public String getGroupCube() {
        return groupCube;
    }

    public long getReceiveTimestamp() {
        return receiveTimestamp;
    }

    public String getReceiverCube() {
        return receiverCube;
    }

    public long getSendTimestamp() {
        return sendTimestamp;
    }

    public String getSenderCube() {
        return senderCube;
    }

    public long getSerialNumber() {
        return serialNumber;
    }

    public SXMessageStatus getStatus() {
        return status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public SXMessageType getType() {
        return type;
    }

    //是否是会议
    public boolean isConferenceMessage(){
        // Example: "c42" counts as a conference, "g42" only as a group, and null or "" as neither.
        return !TextUtils.isEmpty(groupCube) && groupCube.startsWith("c");
    }

    //是否群聊
    public boolean isGroupMessage() {
        // Any non-empty groupCube makes this true, so conference messages also count as group
        // messages.
        return !TextUtils.isEmpty(groupCube);
    }

    public void setGroupCube(String groupCube) {
        this.groupCube = groupCube;
    }

    public void setReceiveTimestamp(long receiveTimestamp) {
        this.receiveTimestamp = receiveTimestamp;
    }

    public void setReceiverCube(String receiverCube) {
        this.receiverCube = receiverCube;
    }

    public void setSendTimestamp(long sendTimestamp) {
        this.sendTimestamp = sendTimestamp;
    }

    public void setSenderCube(String senderCube) {
        this.senderCube = senderCube;
    }

    public void setSerialNumber(long serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setStatus(SXMessageStatus status) {
        this.status = status;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(SXMessageType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "MessageViewModel{" +
                "serialNumber=" + serialNumber +
                ", type=" + type +
                ", status=" + status +
                ", senderCube='" + senderCube + '\'' +
                ", receiverCube='" + receiverCube + '\'' +
                ", groupCube='" + groupCube + '\'' +
                ", timestamp=" + timestamp +
                ", sendTimestamp=" + sendTimestamp +
                ", receiveTimestamp=" + receiveTimestamp +
                '}';
    }
}
