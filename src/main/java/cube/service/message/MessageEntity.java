/*
 * Holds the state every message kind shares: type, sender, receiver, optional group ID, serial
 * number, status flags, timestamps and the devices involved. Every receiver assignment runs
 * through initGroundId, so the group ID follows the receiver's Cube ID. Direction is worked out on
 * first request by comparing the sender with the current session's Cube ID, and is then cached.
 * toJSON builds the JSON form that subclasses extend with their own fields. toString adds local
 * state such as status, recall, receipt, direction and device lists on top of it.
 */
package cube.service.message;

import cube.core.CubeSettings;
import cube.core.Logger;
import cube.core.DeviceHelper;
import cube.service.CubeEngine;
import cube.service.DeviceInfo;
import cube.service.group.Group;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类是消息实体中的一个核心类。
 */
public abstract class MessageEntity extends Entity {

    private static final long serialVersionUID = -8332259669515428299L;

    /**
     * Set only by the constructors. toJSON calls getCode on it, so a subclass must pass a non-null
     * type.
     */
    private MessageType type;

    /** 发件人。 */
    private Sender sender;

    /** 收件人。 */
    private Receiver receiver;

    /** 群组 ID。 */
    private String groupId = null;

    private Group group;

    /** 该消息的状态。如发送中。 */
    private MessageStatus status;

    /** 设置或获取该消息是否为无痕消息。 */
    private boolean traceless = false;

    /** 此消息是否是绝密的。 */
    private boolean secret = false;

    /** 消息序列号。 */
    private long serialNumber;

    /** 消息发送时间。 */
    private long sendTimestamp = 0;

    /** 接收到消息时间。*/
    private long receiveTimestamp = 0;

    /** 消息撤回的时间。 */
    private long recallTimestamp = 0;

    /** 由接收者送达的回执时间。 */
    private long receiptTimestamp = 0;

    /** 该消息产生的时间戳。 */
    private long timestamp = 0;

    /** 该消息是否被撤回。 */
    private boolean recalled = false;

    /** 是否已收到回执。 */
    private boolean receipted = false;

    /**
     * 对方是否已收取该消息。
     */
    private boolean received = false;

    /**
     * 是否已派发给监听器。
     */
    private boolean fired = false;


    /** 设置一个记录该消息收取状态的接收者列表，该列表记录了哪些用户或设备已成功收取了该消息。 */
    private List<DeviceInfo> receivedDevices = new ArrayList<>();

    /** 该消息由哪个设备发出。 */
    private DeviceInfo fromDevice = new DeviceInfo();

    /** 消息方向，表示该消息是 Sent 还是 Received。未设置时由发送者推断。 */
    private MessageDirection direction = MessageDirection.None;

    /**
     * 构造函数。
     *
     * @param type 消息类型。
     * @param serialNumber 序列号。
     */
    public MessageEntity(MessageType type, long serialNumber) {
        // Both constructors stamp the send time and the message timestamp with the same creation
        // instant. A serial number of zero or less is replaced by one from
        // DeviceHelper.generateSerialNumber().
        super();
        this.type = type;
        this.sendTimestamp = System.currentTimeMillis();
        this.timestamp = this.sendTimestamp;
        this.serialNumber = serialNumber;

        if (this.serialNumber <= 0) {
            this.serialNumber = DeviceHelper.generateSerialNumber();
        }
    }

    /**
     * 构造函数。
     *
     * @param type 消息类别。
     * @param receiver 接收者信息。
     * @param sender 发送者信息。
     * @param serialNumber 序列号。
     */
    public MessageEntity(MessageType type, Receiver receiver, Sender sender, long serialNumber) {
        // Unlike the constructor above, this one also stores the receiver and sender and derives
        // the group ID. A receiver with Cube ID "g100" therefore makes the new message a group
        // message from the start.
        super();
        this.type = type;
        this.receiver = receiver;
        this.sender = sender;
        this.sendTimestamp = System.currentTimeMillis();
        this.timestamp = this.sendTimestamp;
        this.serialNumber = serialNumber;

        if (this.serialNumber <= 0) {
            this.serialNumber = DeviceHelper.generateSerialNumber();
        }


        initGroundId(receiver);
    }

    /**
     * Copies the receiver's Cube ID into groupId when it starts with "g" or "c". A null receiver
     * or ID, or any other prefix, leaves groupId as it was. Replacing a group receiver with a
     * personal one therefore keeps the earlier group ID.
     */
    private void initGroundId(Receiver receiver){

        if (null == receiver || null == receiver.getCubeId()) {
            return;
        }

        // The prefix test is case-sensitive: "g100" and "c7" become group IDs, while "G100" and
        // "u100" do not.
        if( receiver.getCubeId().startsWith("g") || receiver.getCubeId().startsWith("c") ){
            this.groupId = receiver.getCubeId();
        }
    }

    /**
     * Returns the stored list itself, so entries a caller adds appear under "pulledDevices" in
     * toString.
     */
    public List<DeviceInfo> ReceivedDevices() {
        return receivedDevices;
    }

    /**
     * Equality rests on the serial number alone. Messages of different types with the same serial
     * number compare equal, and resetSerialNumber changes which messages match.
     */
    @Override
    public boolean equals(Object object) {
        if (null == object || !(object instanceof MessageEntity)) {
            return false;
        }

        MessageEntity message = (MessageEntity) object;
        return message.getSerialNumber() == this.serialNumber ;
    }

    /**
     * 获取消息方向。
     *
     * @return 返回消息方向。
     */
    public MessageDirection getDirection() {
        // The first call fixes the direction from isSendMessage and stores it. Later changes to
        // the sender or session do not alter it unless setDirection puts None back.
        if (this.direction == MessageDirection.None) {
            // 设置缺省的消息方向
            this.direction = this.isSendMessage() ? MessageDirection.Sent : MessageDirection.Received;
        }
        return this.direction;
    }

    /**
     * 获取该消息来自于哪台设备。
     *
     * @return 返回来源设备信息。
     */
    public DeviceInfo getFromDevice() {
        return this.fromDevice;
    }

    public Group getGroup() {
        return this.group;
    }

    /**
     * 返回群组 ID 信息。当该消息为个体消息时返回值为 {@code null}。
     *
     * @return 返回群组 ID 。
     */
    public String getGroupId() {
        return this.groupId;
    }

    /**
     * 返回消息撤回的时间戳。
     *
     * @return 返回撤回的时间戳。
     */
    public long getRecallTimestamp() {
        return this.recallTimestamp;
    }

    /**
     * 返回接收回执的时间戳。
     *
     * @return 返回接收回执的时间戳。
     */
    public long getReceiptTimestamp() {
        return this.receiptTimestamp;
    }

    /**
     * 获取该消息的接收时间。
     *
     * @return 返回该消息的接收时间。
     */
    public long getReceiveTimestamp() {
        return this.receiveTimestamp;
    }

    /**
     * 获取该消息的接收者。
     *
     * @return 返回该消息的接收者。
     */
    public Receiver getReceiver() {
        return this.receiver;
    }

    /**
     * 返回该消息的发送时间。
     *
     * @return 返回该消息的发送时间。
     */
    public long getSendTimestamp() {
        return this.sendTimestamp;
    }

    /**
     * 获取该消息的发送者。
     *
     * @return 返回该消息的发送者。
     */
    public Sender getSender() {
        return this.sender;
    }

    /**
     * 该消息所唯一标识的序列号。
     *
     * @return 返回长整型的序列号。
     */
    public long getSerialNumber() {
        return this.serialNumber;
    }

    /**
     * 获取消息的当前状态。
     *
     * @return 返回消息的当前状态。
     */
    public MessageStatus getStatus() {
        return this.status;
    }

    /**
     * 获取消息的时间戳。
     *
     * @return 返回消息的时间戳。
     */
    public long getTimestamp() {
        return this.timestamp;
    }

    /**
     * 获取当前消息的类型。
     *
     * @return 返回消息的类型。
     */
    public MessageType getType() {
        return this.type;
    }

    /**
     * 该消息是否已派发给监听器。
     *
     * @return 如果已派发给监听器返回 {@code true} 。
     */
    public boolean isFired() {
        return this.fired;
    }

    /**
     * 该消息是否为群组消息。
     *
     * @return 如果为群组消息返回 {@code true}。
     */
    public boolean isGroupMessage() {
        // An empty group ID counts as a personal message here, even though setGroupId accepts it
        // and toJSON still writes it.
        return (null != this.groupId && !"".equals(this.groupId));
    }

    /**
     * 该消息是否为已被撤回的消息。
     *
     * @return 如果该消息已被撤回返回 {@code true}。
     */
    public boolean isRecalled() {
        return this.recalled;
    }

    /**
     * 该消息是否已收到回执。
     *
     * @return 如果该消息已收到回执返回 {@code true}。
     */
    public boolean isReceipted() {
        return this.receipted;
    }

    /**
     * 当前消息是否为已被收取的消息。
     *
     * @return 如果该消息已被收取返回 {@code true}。
     */
    public boolean isReceived() {
        return this.received;
    }

    public boolean isSecret(){
        return this.secret;
    }

    /**
     * 当前消息是否为发送方。
     *
     * @return 如果为发送方返回 {@code true}。
     */
    public boolean isSendMessage() {
        if (null == this.sender || null == this.sender.getCubeId()) {
            // 没有发送者，说明该消息是一个发出的消息
            return true;
        }

        // 从会话里获取当前 Cube ID，为空时使用账号设置
        String selfCubeId = CubeEngine.getInstance().getSession().getCubeId();

        // With sender "u1", the result is true when the session's Cube ID is "u1". The first entry
        // of CubeSettings.getAccount() is compared only when the session has no Cube ID.
        return this.sender.getCubeId().equals(null != selfCubeId ?
                selfCubeId : CubeSettings.getAccount()[0]);
    }

    /**
     * 该消息是否为无痕消息。
     *
     * @return 如果为无痕消息返回 {@code true}。
     */
    public boolean isTraceless() {
        return this.traceless;
    }

    /**
     * 重置该消息的序列号。
     *
     * @param serialNumber 该消息新的序列号。
     */
    public void resetSerialNumber(long serialNumber) {
        // Stores the value as given; unlike the constructors, it does not replace zero or a
        // negative number. equals follows the new value at once.
        this.serialNumber = serialNumber;
    }

    /**
     * 设置消息方向。
     *
     * @param direction 消息方向。
     */
    public void setDirection(MessageDirection direction) {
        this.direction = direction;
    }

    public void setFired(boolean fired) {
        this.fired = fired;
    }

    public void setFromDevice(DeviceInfo fromDevice) {
        this.fromDevice = fromDevice;
    }

    /**
     * A null argument is ignored, so the group cannot be cleared through this setter.
     */
    public void setGroup(Group group) {
        if (null != group) {
            this.group = group;
        }
    }

    /**
     * Null is ignored, so groupId cannot be cleared here. The value is stored without the prefix
     * check used for receivers.
     */
    public void setGroupId(String groupid) {
        if (null != groupid) {
            this.groupId = groupid;
        }
    }

    public void setRecallTimestamp(long timestamp) {
        this.recallTimestamp = timestamp;
    }

    public void setRecalled(boolean recalled) {
        this.recalled = recalled;
    }

    public void setReceiptTimestamp(long timestamp) {
        this.receiptTimestamp = timestamp;
    }

    public void setReceipted(boolean b) {
        this.receipted = b;
    }

    public void setReceiveTimestamp(long timestamp) {
        this.receiveTimestamp = timestamp;
    }

    public void setReceived(boolean b) {
        this.received = b;
    }

    public void setReceivedDevices(List<DeviceInfo> deviceInfoList) {
        this.receivedDevices = deviceInfoList;
    }

    /**
     * Also re-derives the group ID from the new receiver. That step only sets it for a "g" or "c"
     * prefix and never clears it.
     */
    public void setReceiver(Receiver receiver) {
        this.receiver = receiver;
        initGroundId(this.receiver);
    }

    public void setReceiver(String cubeId) {
        if (null != cubeId) {
            this.setReceiver(new Receiver(cubeId));
        }
    }

    public void setSecret(boolean secret){
        this.secret = secret;
    }

    public void setSendTimestamp(long timestamp) {
        this.sendTimestamp = timestamp;
    }

    public void setSender(Sender sender) {
        this.sender = sender;
    }

    /**
     * Has no null check, unlike setReceiver(String). A null Cube ID yields a Sender that
     * isSendMessage treats as the local user.
     */
    public void setSender(String cubeId) {
        this.sender = new Sender(cubeId);
    }

    public void setStatus(MessageStatus status) {
        this.status = status;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTraceless(boolean b) {
        this.traceless = b;
    }

    /**
     * Writes the type code, from, to, group, sn, secret, traceless and a nested time object. A
     * null sender, receiver or group leaves its key out, because org.json drops a key put with a
     * null value.
     */
    @Override
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", this.type.getCode());
            json.put("from", (null != this.sender) ? this.sender.toJSON() : null);
            json.put("to", (null != this.receiver) ? this.receiver.toJSON() : null);
            json.put("group", (null != this.groupId) ? this.groupId : null);
            json.put("sn", this.serialNumber);
            json.put("secret", this.secret);

            // Rebuilds "to" from the receiver's clone with its Cube ID replaced by the group ID,
            // so this.receiver keeps its own ID. This branch needs a non-null receiver.
            if (null != this.groupId) {
                // 当群组ID不为空时，接收者需要使用群组ID
                Receiver groupReceiver = this.receiver.getClone();
                groupReceiver.setCubeId(groupId);
                json.put("to", groupReceiver.toJSON());
            }

            json.put("traceless", this.traceless);

            JSONObject timeJson = new JSONObject();
            timeJson.put("send", this.sendTimestamp);
            // A receive time of zero or less is written as -1; an unreceived message with
            // receiveTimestamp 0 shows "receive": -1.
            timeJson.put("receive", (this.receiveTimestamp > 0) ? this.receiveTimestamp : -1);
            timeJson.put("timestamp", this.timestamp);

            json.put("time", timeJson);
        } catch (JSONException e) {
            Logger.error(MessageEntity.class, e.getMessage());
        }

        return json;
    }

    @Override
    public String toString() {
        // Calls toJSON on this object, so a subclass override supplies the base fields before the
        // local-only ones below are added.
        JSONObject json = this.toJSON();

        try {
            // Status goes out as its numeric code, e.g. Sending as 1, and received is reported
            // under the key "pulled".
            json.put("status", this.status.getStatusCode());
            json.put("pulled", this.received);

            // Extends the time object from toJSON with "recall", which is -1 until a positive
            // recall time is set.
            JSONObject timeJson = json.getJSONObject("time");
            timeJson.put("recall", (this.recallTimestamp > 0) ? this.recallTimestamp : -1);

            json.put("time", timeJson);

            json.put("recalled", this.recalled);
            json.put("receipted", this.receipted);
            // Calling getDirection here also computes and caches the direction if it was still
            // None.
            json.put("direction", this.getDirection());


            // The "pulledDevices" array is written only for a non-empty list; each entry carries
            // name, version and platform.
            if(receivedDevices.size()>0){
                JSONArray devices = new JSONArray();
                for(int i = 0;i < receivedDevices.size();i ++){
                    JSONObject deviceJson = new JSONObject();
                    deviceJson.put("name", receivedDevices.get(i).getName());
                    deviceJson.put("version", receivedDevices.get(i).getVersion());
                    deviceJson.put("platform", receivedDevices.get(i).getPlatform());
                    devices.put(deviceJson);
                }
                json.put("pulledDevices",devices);
            }



            // A source device whose name is null adds no "device" entry.
            if (null != this.fromDevice && null != this.fromDevice.getName()) {
                JSONObject deviceJson = new JSONObject();
                deviceJson.put("name", this.fromDevice.getName());
                deviceJson.put("version", this.fromDevice.getVersion());
                deviceJson.put("platform", this.fromDevice.getPlatform());
                json.put("device", deviceJson);
            }
        } catch (JSONException e) {
            Logger.error(MessageEntity.class, e.getMessage());
        }

        return json.toString();
    }
}
